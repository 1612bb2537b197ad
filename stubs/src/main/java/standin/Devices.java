/* Starts the device stand-ins (BMC, IMM/ILOM service processor, server OS) of the files in stubs/devices/. */
package standin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class Devices {
    private static final Set<String> started = new HashSet<>();

    /** Starts the stand-ins of one device file, once per run; returns its data. */
    public static synchronized Properties start(String file) throws IOException {
        Properties device = new Properties();
        try (Reader reader = new FileReader(file)) {
            device.load(reader);
        }
        device.setProperty("file", file);
        if (started.add(file)) {
            BmcStandIn.start(device);
            if (device.containsKey("sp.shell")) {
                ServiceProcessorStandIn.start(device);
            }
            if (device.containsKey("os.port")) {
                OsStandIn.start(device);
            }
        }
        return device;
    }

    public static void main(String[] args) throws Exception {
        File[] files = new File(args[0]).listFiles((dir, name) -> name.endsWith(".properties"));
        Arrays.sort(files);
        for (File file : files) {
            start(file.getPath());
        }
        System.out.println("ready");
        Thread.currentThread().join();
    }
}
