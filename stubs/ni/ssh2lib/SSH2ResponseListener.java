package ni.ssh2lib;

/**
 * Stand-in for the host's SSH callback: it gets what one command printed.
 */
public interface SSH2ResponseListener {

    void onResponse(String response, SSH2TransmitCtx ctx);
}
