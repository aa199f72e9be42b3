package pelvirel;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

/**
 * Runs one CMC command in an interactive SSH shell, as a person at the CMC's prompt would, and
 * hands the listener what came back: the echoed command line, then the output with its "\r\n"
 * line ends, without the trailing prompt.
 */
public class DellCMCSshCommand {

    public static final String PROMPT = "$ ";

    private String host;
    private int port;
    private String user;
    private String password;

    public DellCMCSshCommand(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    /**
     * One SSH session per command, closed before the listener is called. A transport failure
     * reaches the listener as ctx.error with a null response; nothing is thrown.
     */
    public void executeCommand(String command, SSH2ResponseListener listener, Object userObj) {
        SSH2TransmitCtx ctx = new SSH2TransmitCtx();
        ctx.userObj = userObj;
        String response = null;
        Session session = null;
        try {
            session = new JSch().getSession(user, host, port);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            Channel channel = session.openChannel("shell");
            InputStream in = channel.getInputStream();
            OutputStream out = channel.getOutputStream();
            channel.connect();
            readToPrompt(in);
            out.write((command + "\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            response = readToPrompt(in);
            out.write("exit\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (Exception e) {
            ctx.error = e;
        } finally {
            if (session != null) {
                session.disconnect();
            }
        }
        listener.onResponse(response, ctx);
    }

    /**
     * Returns what the CMC printed before its next prompt.
     */
    private String readToPrompt(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        while (text.length() < PROMPT.length()
                || !text.substring(text.length() - PROMPT.length()).equals(PROMPT)) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("The CMC closed the session before its prompt");
            }
            text.append((char) c);
        }
        return text.substring(0, text.length() - PROMPT.length());
    }
}
