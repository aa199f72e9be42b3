package ni.ssh2lib;

/**
 * Stand-in for the host's SSH command context: the caller's object, handed back, and the
 * transport's exception, null when the command ran.
 */
public class SSH2TransmitCtx {

    public Object userObj;
    public Exception error;
}
