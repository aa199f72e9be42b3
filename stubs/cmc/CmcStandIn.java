package cmc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for a chassis's CMC, which is a device: an SSH server on loopback whose shell answers
 * commands from a transcript file. In the transcript a line "$ command" starts a command, and the
 * lines after it, up to the next such line, are its reply.
 * Arguments: port transcript user password.
 */
public class CmcStandIn {

    public static final String PROMPT = "$ ";

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]), args[2], args[3]);
        Thread.currentThread().join();
    }

    /**
     * Port 0 takes a free port; getPort() then tells which.
     */
    public static SshServer start(int port, Path transcript, String user, String password) throws IOException {
        Map<String, StringBuilder> replies = new HashMap<>();
        StringBuilder reply = null;
        for (String line : Files.readAllLines(transcript)) {
            if (line.startsWith(PROMPT)) {
                reply = new StringBuilder();
                replies.put(line.substring(PROMPT.length()).trim(), reply);
            } else if (reply != null) {
                reply.append(line).append("\r\n");
            }
        }
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(port);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, session) -> user.equals(u) && password.equals(p));
        server.setShellFactory(channel -> new Shell(replies));
        server.start();
        return server;
    }

    /**
     * Writes the prompt, reads a command line, echoes it and writes the reply, until "exit".
     */
    static class Shell implements Command, Runnable {

        private Map<String, StringBuilder> replies;
        private InputStream in;
        private OutputStream out;
        private ExitCallback exitCallback;

        Shell(Map<String, StringBuilder> replies) {
            this.replies = replies;
        }

        public void setInputStream(InputStream in) {
            this.in = in;
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
        }

        public void setExitCallback(ExitCallback exitCallback) {
            this.exitCallback = exitCallback;
        }

        public void start(ChannelSession channel, Environment env) {
            new Thread(this, "cmc-shell").start();
        }

        public void destroy(ChannelSession channel) {
        }

        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
                write(PROMPT);
                String line;
                while ((line = reader.readLine()) != null && !line.trim().equals("exit")) {
                    StringBuilder reply = replies.get(line.trim());
                    write(line + "\r\n" + (reply != null ? reply : "ERROR: unknown command: " + line.trim() + "\r\n") + PROMPT);
                }
            } catch (IOException e) {
                // the client has gone
            }
            exitCallback.onExit(0);
        }

        private void write(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }
}
