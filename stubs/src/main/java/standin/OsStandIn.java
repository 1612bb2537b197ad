/* Stand-in for the managed server's OS: an SSHD server on loopback running each command with /bin/sh on this machine. */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;

public class OsStandIn {
    /** Serves the device's os.address, os.port, os.user and os.password; stubs/os (smartctl) comes first on PATH. */
    public static void start(Properties device) throws IOException {
        String user = device.getProperty("os.user");
        String password = device.getProperty("os.password");
        String path = "PATH=" + new File("stubs/os").getAbsolutePath() + ":$PATH; ";
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost(device.getProperty("os.address"));
        server.setPort(Integer.parseInt(device.getProperty("os.port")));
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only the device file's one user and password log in, unlike a real server OS, which
        // checks its own accounts.
        server.setPasswordAuthenticator((name, given, session) -> name.equals(user) && given.equals(password));
        server.setCommandFactory((channel, command) ->
                new ProcessShellFactory(command, "/bin/sh", "-c", path + command).createShell(channel));
        server.start();
    }
}
