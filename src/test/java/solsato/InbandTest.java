/*
 * Checks the in-band jobs against one generic node, connected once for the class, by matching each
 * job's text against the expected shape; errorPaths builds further nodes from the generic
 * properties with a wrong OS password or no INBAND_ settings.
 */
package solsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solsato.IpmiJobsTest.connected;
import static solsato.IpmiJobsTest.run;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/* The in-band jobs, on the generic node whose OS stand-in runs the commands on this machine
 * (connect and the in-band capabilities: IpmiJobsTest.nodeCapabilitiesFromTheBmcAndTheOs). */
class InbandTest {
    /**
     * Digits and dots, so "0", "12" and "3.75" all match.
     */
    static final String NUMBER = "[0-9.]+";
    static SolsaToImpl node;

    @BeforeAll
    static void connect() throws Exception {
        // Static and connected once in @BeforeAll, so every test here shares this node.
        node = connected(Nodes.node("generic"));
    }

    @Test
    void estimationDataIsThisMachinesMemory() throws Exception {
        // The first line of /proc/meminfo is the MemTotal line; removing every non-digit leaves
        // the kB count, e.g. "MemTotal: 16316412 kB" gives "16316412".
        String total = Files.readAllLines(Path.of("/proc/meminfo")).get(0).replaceAll("\\D", "");
        assertTrue(run(node, "getEstimationData").matches("Memory\\{totalKb=" + total + ", availableKb=\\d+}"));
    }

    @Test
    void utilizationData() {
        double cpu = Double.parseDouble(run(node, "getUtilizationData"));
        // The result is a CPU percentage, so it must lie from 0 to 100.
        assertTrue(cpu >= 0 && cpu <= 100);
    }

    @Test
    void diskIOData() {
        assertTrue(run(node, "getDiskIOData").matches(
                "DiskIO\\{readsPerSecond=" + NUMBER + ", writesPerSecond=" + NUMBER + "}"));
    }

    @Test
    void performanceData() {
        assertTrue(run(node, "getPerformanceData").matches("Performance\\{cpuPercent=" + NUMBER
                + ", memoryUsedPercent=" + NUMBER + ", readsPerSecond=" + NUMBER + ", writesPerSecond=" + NUMBER + "}"));
    }

    @Test
    void smartDataOfTheStandInDisk() {
        assertEquals("[Smart{disk=/dev/sda, health=PASSED, attributes={Reallocated_Sector_Ct=0, "
                + "Power_On_Hours=21873, Temperature_Celsius=36, Current_Pending_Sector=0}}]", run(node, "getSmartData"));
    }

    @Test
    void errorPaths() throws Exception {
        Properties properties = Nodes.load("stubs/nodes/generic.properties");
        properties.setProperty("INBAND_PASSWORD", "wrong");
        SolsaToImpl refused = connected(Nodes.node(properties));
        // Connect still answers true with the wrong OS password, but the in-band capabilities are
        // left out.
        assertFalse(run(refused, "getNodeCapabilities").contains("MONITORING_NODE_CPU_UTIL"));
        assertEquals("error: PluginCommunicationException: The OS at 127.0.0.2:2222 refused the login of root",
                run(refused, "getSmartData"));

        // With every INBAND_ key removed, each in-band job fails with the same message.
        properties.keySet().removeIf(key -> key.toString().startsWith("INBAND_"));
        SolsaToImpl plain = connected(Nodes.node(properties));
        for (String job : new String[] {"getEstimationData", "getUtilizationData", "getDiskIOData",
                "getPerformanceData", "getSmartData"}) {
            assertEquals("error: PluginOperationFailedException: This platform has no inband capability", run(plain, job));
        }
    }
}
