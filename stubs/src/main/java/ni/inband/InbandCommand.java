/* Replacement for the ni.inband in-band OS library (not the real one): runs Linux commands over SSH (Apache MINA SSHD). */
package ni.inband;

import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.session.ClientSession;

public class InbandCommand {
    static final Duration TIMEOUT = Duration.ofSeconds(10);
    static final String LOAD = "cd /sys/block && echo */device; "
            + "S() { cat /proc/uptime; grep '^cpu ' /proc/stat; cat /proc/diskstats; }; S; sleep 1; S";
    static final String SMART = "L=$(smartctl --scan) || exit; echo \"$L\" | sed 's/ *#.*//' | while read -r d; do "
            + "echo \"== $d\"; smartctl -H -A $d; [ $(($? & 7)) = 0 ] || exit; done";
    static final SshClient CLIENT = SshClient.setUpDefaultClient();

    static {
        CLIENT.start();
    }

    final InbandOSType os;
    final String address;
    final String user;
    final String password;
    int port = 22;
    ClientSession session;
    final NodeCapabilities caps = new NodeCapabilities();
    final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(),
            r -> {
                Thread thread = new Thread(r, "ni.inband");
                thread.setDaemon(true);
                return thread;
            });

    public static class DiskIO {
        public double readsPerSecond;
        public double writesPerSecond;
    }

    public static class Performance {
        public double cpuPercent;
        public double memoryUsedPercent;
        public double readsPerSecond;
        public double writesPerSecond;
    }

    public static class Memory {
        public long totalKb;
        public long availableKb;
    }

    public static class Smart {
        public String disk;
        public String health;
        public Map<String, String> attributes = new LinkedHashMap<>();
    }

    InbandCommand(InbandOSType os, String address, String user, String password) {
        this.os = os;
        this.address = address;
        this.user = user;
        this.password = password;
        worker.allowCoreThreadTimeOut(true);
    }

    public void setPort(String port) {
        this.port = Integer.parseInt(port.trim());
    }

    public void connect(NodeCommEventHandler nceh, boolean notify) {
        answer(notify ? nceh : null, () -> {
            exec("cat /proc/stat /proc/diskstats >/dev/null");
            caps.addCapability(NodeCapabilityType.MONITORING_NODE_CPU_UTIL);
            caps.addCapability(NodeCapabilityType.MONITORING_NODE_DISK_IO);
            return true;
        });
    }

    public void disconnect(NodeCommEventHandler nceh, boolean notify) {
        answer(notify ? nceh : null, () -> {
            if (session != null) {
                session.close(false);
                session = null;
            }
            return true;
        });
    }

    public NodeCapabilities getNodeCapabilities() {
        try {
            return worker.submit(() -> caps).get(3 * TIMEOUT.getSeconds(), TimeUnit.SECONDS);
        } catch (Exception e) {
            return new NodeCapabilities();
        }
    }

    public void getEstimationData(NodeCommEventHandler nceh) {
        answer(nceh, this::memory);
    }

    public void getUtilizationData(NodeCommEventHandler nceh) {
        answer(nceh, () -> load()[0]);
    }

    public void getDiskIOData(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            double[] load = load();
            DiskIO io = new DiskIO();
            io.readsPerSecond = load[1];
            io.writesPerSecond = load[2];
            return io;
        });
    }

    public void getPerformanceData(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            double[] load = load();
            Memory memory = memory();
            Performance performance = new Performance();
            performance.cpuPercent = load[0];
            performance.memoryUsedPercent = round(100.0 * (memory.totalKb - memory.availableKb) / memory.totalKb);
            performance.readsPerSecond = load[1];
            performance.writesPerSecond = load[2];
            return performance;
        });
    }

    public void getSmartData(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            List<Smart> disks = new ArrayList<>();
            for (String line : exec(SMART).split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (line.startsWith("== ")) {
                    disks.add(new Smart());
                    disks.get(disks.size() - 1).disk = f[1];
                } else if (line.matches("SMART (overall-health|Health Status).*")) {
                    disks.get(disks.size() - 1).health = line.substring(line.lastIndexOf(": ") + 2).trim();
                } else if (f.length >= 10 && f[2].startsWith("0x") && f[0].matches("\\d+")) {
                    disks.get(disks.size() - 1).attributes.put(f[1], f[9]);
                }
            }
            return disks.toArray(new Smart[0]);
        });
    }

    void answer(NodeCommEventHandler nceh, Callable<Object> job) {
        worker.execute(() -> {
            Object result = null;
            Exception error = null;
            try {
                result = job.call();
            } catch (Exception e) {
                error = e;
            }
            if (nceh != null) {
                nceh.handleEvent(result, error);
            }
        });
    }

    /** CPU use in percent, disk reads and writes per second, between two samples a second apart. */
    double[] load() throws Exception {
        String[] lines = exec(LOAD).split("\n");
        List<String> disks = Arrays.asList(lines[0].replace("/device", "").split(" "));
        double[][] sample = new double[2][5];
        int n = -1;
        for (int i = 1; i < lines.length; i++) {
            String[] f = lines[i].trim().split("\\s+");
            if (f.length == 2) {
                sample[++n][0] = Double.parseDouble(f[0]);
            } else if (f[0].equals("cpu")) {
                for (int j = 1; j <= 8; j++) {
                    sample[n][1] += j == 4 || j == 5 ? 0 : Long.parseLong(f[j]);
                    sample[n][2] += Long.parseLong(f[j]);
                }
            } else if (f.length > 7 && disks.contains(f[2])) {
                sample[n][3] += Long.parseLong(f[3]);
                sample[n][4] += Long.parseLong(f[7]);
            }
        }
        double seconds = sample[1][0] - sample[0][0];
        return new double[] {round(100 * (sample[1][1] - sample[0][1]) / (sample[1][2] - sample[0][2])),
            round((sample[1][3] - sample[0][3]) / seconds), round((sample[1][4] - sample[0][4]) / seconds)};
    }

    Memory memory() throws Exception {
        Memory memory = new Memory();
        for (String line : exec("grep -E '^Mem(Total|Available):' /proc/meminfo").split("\n")) {
            long kb = Long.parseLong(line.split("\\s+")[1]);
            if (line.startsWith("MemTotal")) {
                memory.totalKb = kb;
            } else {
                memory.availableKb = kb;
            }
        }
        return memory;
    }

    static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    String exec(String command) throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        try {
            return session().executeRemoteCommand(command, err, StandardCharsets.UTF_8, TIMEOUT);
        } catch (RemoteException e) {
            throw new PluginOperationFailedException(err.size() > 0 ? err.toString().trim() : e.getMessage());
        } catch (IOException e) {
            throw new PluginCommunicationException("The OS at " + address + ":" + port + " failed: " + e.getMessage());
        }
    }

    ClientSession session() throws PluginCommunicationException {
        if (os != InbandOSType.LINUX && os != InbandOSType.XEN) {
            throw new PluginUnsupportedOperationException("No in-band monitoring of " + os.value());
        }
        if (session == null || !session.isOpen()) {
            String where = "The OS at " + address + ":" + port;
            ClientSession s;
            try {
                s = CLIENT.connect(user, address, port).verify(TIMEOUT).getSession();
            } catch (IOException e) {
                throw new PluginCommunicationException(where + " does not answer: " + e.getMessage());
            }
            s.addPasswordIdentity(password);
            try {
                s.auth().verify(TIMEOUT);
            } catch (IOException e) {
                s.close(true);
                throw new PluginCommunicationException(where + " refused the login of " + user);
            }
            session = s;
        }
        return session;
    }
}
