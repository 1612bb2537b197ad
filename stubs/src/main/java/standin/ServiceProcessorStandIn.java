/* Plain stand-in for the IBM IMM and Oracle ILOM service processors (devices), not the real thing: an SSHD server with a small command shell. */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/** The shell of one SSH session; the device's data are its sp.* properties. */
public class ServiceProcessorStandIn extends AbstractCommandSupport {
    private final Properties device;
    private final boolean ilom;

    ServiceProcessorStandIn(Properties device) {
        super("shell", null);
        this.device = device;
        ilom = "ilom".equals(device.getProperty("sp.shell"));
    }

    /** Serves the device on port 22 of its loopback address, for the users of its user.NAME=PASSWORD keys. */
    public static void start(Properties device) throws IOException {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost(device.getProperty("address"));
        server.setPort(22);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) -> password.equals(device.getProperty("user." + user)));
        server.setShellFactory(channel -> new ServiceProcessorStandIn(device));
        server.start();
    }

    @Override
    public void run() {
        String prompt = ilom ? "-> " : "system> ";
        int status = 0;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
                Writer out = new OutputStreamWriter(getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line = ""; line != null && !line.trim().equals("exit"); line = in.readLine()) {
                String[] words = line.trim().split("\\s+");
                if (!words[0].isEmpty()) {
                    out.write((ilom ? ilom(words) : imm(words)).replace("\n", "\r\n"));
                }
                out.write(prompt);
                out.flush();
            }
        } catch (IOException e) {
            status = 1;
        }
        onExit(status);
    }

    private String imm(String[] words) {
        // Only these four exact command lines get an answer; a real IMM also takes these commands
        // with other arguments, which here get the not-recognized reply.
        switch (String.join(" ", words)) {
            case "vpd imm":
                return "Type      Status       Version     Build     Rel Date\n"
                        + "-----     -------      --------    ------    ---------\n" + device.getProperty("sp.imm") + "\n";
            case "portcontrol":
                // ipmi is always reported on here, while a real IMM reports the port's current
                // setting.
                return "ipmi : on\nhttps : " + device.getProperty("sp.https") + "\n";
            case "ports":
                return "http : " + device.getProperty("sp.httpPort") + "\nhttps : " + device.getProperty("sp.httpsPort") + "\n";
            case "readlog -a":
                StringBuilder log = new StringBuilder();
                for (int i = 1; device.containsKey("sp.sel." + i); i++) {
                    log.append(device.getProperty("sp.sel." + i)).append('\n');
                }
                return log.toString();
            default:
                return "Command not recognized: " + words[0] + "\n";
        }
    }

    private String ilom(String[] words) {
        String target = words.length > 1 ? "/" + words[1].replaceFirst("^/", "") : "";
        // Only show on these three targets is answered; a real ILOM also has commands such as cd
        // and set, which here get the invalid reply.
        String[][] properties = !words[0].equals("show") ? null : switch (target) {
            case "/SP" -> new String[][] {{"system_description", device.getProperty("sp.description")}};
            case "/SP/services/http" -> new String[][] {{"port", device.getProperty("sp.httpPort")},
                {"secureredirect", "on".equals(device.getProperty("sp.https")) ? "enabled" : "disabled"}};
            case "/SP/services/https" -> new String[][] {{"port", device.getProperty("sp.httpsPort")}};
            default -> null;
        };
        if (properties == null) {
            return "Invalid command or target: " + String.join(" ", words) + "\n";
        }
        StringBuilder text = new StringBuilder("\n  " + target + "\n    Properties:\n");
        for (String[] property : properties) {
            if (words.length < 3 || Arrays.asList(words).contains(property[0])) {
                text.append("        ").append(property[0]).append(" = ").append(property[1]).append('\n');
            }
        }
        return text.append('\n').toString();
    }
}
