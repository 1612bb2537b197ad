/* Replacement for the ni.ssh2lib SSH library (not the real one): the members SolsaTo calls, handed on to Apache MINA SSHD's client. */
package ni.ssh2lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.client.channel.ClientChannel;
import org.apache.sshd.client.config.hosts.HostConfigEntryResolver;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;

/** One SSH session whose requests run one after the other on a worker thread; each answer goes to its listener. */
public class SSH2Impl {
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "ssh2lib");
        thread.setDaemon(true);
        return thread;
    });
    private static SshClient client;

    private int timeout = 30000;
    private String prompt = "";
    private ClientSession session;
    private ClientChannel shell;
    private CompletableFuture<?> queue = CompletableFuture.completedFuture(null);
    private final ByteArrayOutputStream received = new ByteArrayOutputStream() {
        @Override
        public synchronized void write(byte[] bytes, int offset, int length) {
            super.write(bytes, offset, length);
            notifyAll();
        }
    };

    public void setTimeout(int milliseconds) {
        timeout = milliseconds;
    }

    public void setUseOneShellChannel(boolean oneShellChannel) {
        if (!oneShellChannel) {
            throw new UnsupportedOperationException("this replacement has only one shell channel per session");
        }
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void asynConnect(String address, int port, String user, String password, SSH2ResponseListener listener,
            Object context) throws IOException {
        later(listener, context, () -> {
            close();
            session = client().connect(user, address, port).verify(timeout).getSession();
            session.addPasswordIdentity(password);
            session.auth().verify(timeout);
            shell = session.createShellChannel();
            shell.setOut(received);
            shell.setRedirectErrorStream(true);
            shell.open().verify(timeout);
            return readToPrompt();
        });
    }

    public void asynExec(String command, SSH2ResponseListener listener, Object context, int flag) throws IOException {
        later(listener, context, () -> {
            if (shell == null) {
                throw new IOException("not connected");
            }
            OutputStream in = shell.getInvertedIn();
            in.write((command + "\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            return readToPrompt();
        });
    }

    public void asynDisconnect(SSH2ResponseListener listener, Object context) throws Exception {
        later(listener, context, this::close);
    }

    private String close() throws IOException {
        if (session != null) {
            session.close();
        }
        session = null;
        shell = null;
        received.reset();
        return "";
    }

    private static synchronized SshClient client() {
        if (client == null) {
            client = SshClient.setUpDefaultClient();
            client.setHostConfigEntryResolver(HostConfigEntryResolver.EMPTY);
            client.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
            client.setUserAuthFactories(List.of(UserAuthPasswordFactory.INSTANCE));
            client.start();
        }
        return client;
    }

    private synchronized void later(SSH2ResponseListener listener, Object context, Callable<String> request) {
        queue = queue.handleAsync((previous, failure) -> {
            SSH2TransmitCtx ctx = new SSH2TransmitCtx();
            ctx.userObj = context;
            String answer = null;
            try {
                answer = request.call();
            } catch (Exception e) {
                ctx.error = e;
            }
            listener.onResponse(answer, ctx);
            return null;
        }, WORKERS);
    }

    /** What the device printed before the prompt, taken out of what was received. */
    private String readToPrompt() throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        synchronized (received) {
            while (true) {
                String text = received.toString(StandardCharsets.UTF_8);
                int at = text.indexOf(prompt);
                if (at >= 0) {
                    received.reset();
                    received.write(text.substring(at + prompt.length()).getBytes(StandardCharsets.UTF_8));
                    return text.substring(0, at);
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new SocketTimeoutException("no prompt \"" + prompt + "\" within " + timeout + " ms");
                }
                received.wait(left);
            }
        }
    }
}
