/*
 * Starts the built jar in Felix through Host and checks that the registered plugin is SolsaToMgmt
 * loaded by another class loader than the test's, so it came from the bundle. Host then drives the
 * plugin with one node and prints its description, which must list the properties and
 * capabilities.
 */
package solsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.Host;

/* Felix starts the built bundle as the manager does; the host then reads the plug-in's description. */
class PluginStartIT {
    @Test
    void bundleRegistersPluginMgmtAndDescribesItself() throws Exception {
        Host host = new Host("target/solsato-1.0.jar");
        try {
            assertEquals("solsato.SolsaToMgmt", host.plugin.getClass().getName());
            // A different class loader shows the class was loaded from the jar, not from the test
            // class path.
            assertNotEquals(SolsaToMgmt.class.getClassLoader(), host.plugin.getClass().getClassLoader());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Properties node = new Properties();
            node.setProperty("BMC_ADDRESS", "127.0.0.2");
            // No operations are given, so only the description is printed.
            host.drive(node, new String[0], new PrintStream(out, true));
            String text = out.toString();
            assertTrue(text.contains("property BMC_ADDRESS MANDATORY=True\n"), text);
            assertTrue(text.contains("property IPMI_CIPHER_SUITE DEFAULT=AUTO SELECTION=AUTO|0|1|2|3\n"), text);
            assertTrue(text.contains("capabilities [INSTANT_POWER, THERMAL, OUTLET_THERMAL, AIRFLOW,"), text);
        } finally {
            // The framework is stopped even when an assertion fails.
            host.stop();
        }
    }
}
