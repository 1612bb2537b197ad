package solsato;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import standin.BmcStandIn;
import standin.Devices;

/* Nodes on the device stand-ins of stubs/, created through SolsaToMgmt as the manager creates them. */
class Nodes {
    /**
     * FileReader reads with the platform's default charset.
     */
    static Properties load(String file) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(file)) {
            properties.load(reader);
        }
        return properties;
    }

    static SolsaToImpl node(Properties nodeProperties) throws Exception {
        return (SolsaToImpl) SolsaToMgmt.getInstance().getNodeMgmtInstance(nodeProperties);
    }

    /** A node on the profile's devices, started once. */
    static SolsaToImpl node(String profile) throws Exception {
        Devices.start("stubs/devices/" + profile + ".properties");
        return node(load("stubs/nodes/" + profile + ".properties"));
    }

    /** A node on a BMC of its own at the address, whose data (target/ADDRESS.properties) is the profile's, changed. */
    static SolsaToImpl variant(String profile, String address, String... changes) throws Exception {
        Properties device = load("stubs/devices/" + profile + ".properties");
        device.setProperty("address", address);
        change(address, device, changes);
        // The BMC starts from the written file, whose "file" key names target/ADDRESS.properties,
        // the file that later change calls rewrite.
        BmcStandIn.start(load("target/" + address + ".properties"));
        Properties nodeProperties = load("stubs/nodes/" + profile + ".properties");
        nodeProperties.setProperty("BMC_ADDRESS", address);
        return node(nodeProperties);
    }

    /** Writes the device data with the changes (key, value, ...) to target/ADDRESS.properties. */
    static void change(String address, Properties device, String... changes) throws Exception {
        // Changes are key/value pairs. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < changes.length; i += 2) {
            device.setProperty(changes[i], changes[i + 1]);
        }
        device.setProperty("file", "target/" + address + ".properties");
        // The target folder must already exist, or FileWriter throws.
        try (Writer writer = new FileWriter("target/" + address + ".properties")) {
            device.store(writer, null);
        }
    }
}
