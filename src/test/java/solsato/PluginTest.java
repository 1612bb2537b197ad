/*
 * Checks plug-in behaviour that needs no device: the settings file, how node properties are taken
 * and reset, the sampling-period answers, and how an unsupported operation answers. Several tests
 * build a SolsaToImpl directly, without connecting it.
 */
package solsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.Host;

class PluginTest {
    /**
     * Takes key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    static Properties props(String... keyValues) {
        Properties p = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            p.setProperty(keyValues[i], keyValues[i + 1]);
        }
        return p;
    }

    @Test
    void settingsAreReadFromTheShippedFile() {
        // Both switches are set true first, so the asserts show that readConfig set them false
        // from the shipped file.
        Ipmi20Config.userPrivilege = true;
        Ipmi20Config.guidAsPlatformId = true;
        Ipmi20Config.readConfig();
        assertFalse(Ipmi20Config.userPrivilege);
        assertFalse(Ipmi20Config.guidAsPlatformId);
    }

    @Test
    void nodePropertiesReportChangesAndRestoreDefaults() throws Exception {
        SolsaToImpl node = (SolsaToImpl) SolsaToMgmt.getInstance().getNodeMgmtInstance(props("BMC_ADDRESS", "127.0.0.2",
                "IPMI_CIPHER_SUITE", "3", "REQUESTED_TIMEOUT", "9", "INBAND_SSH_PORT", "2222", "INBAND_USERNAME", "root"));
        assertEquals("3", node.ipmiCipherSuite);
        assertEquals(9, node.timeout);
        // The same properties again, or none at all, count as no change and give false.
        assertFalse(node.setNodeProperties(props("BMC_ADDRESS", "127.0.0.2", "IPMI_CIPHER_SUITE", "3",
                "REQUESTED_TIMEOUT", "9", "INBAND_SSH_PORT", "2222", "INBAND_USERNAME", "root")));
        assertFalse(node.setNodeProperties(new Properties()));
        // Properties left out go back to their defaults: AUTO, timeout 3, SSH port "22" and an
        // empty user.
        assertTrue(node.setNodeProperties(props("BMC_ADDRESS", "127.0.0.5")));
        assertEquals("127.0.0.5", node.bmcAddress);
        assertEquals("AUTO", node.ipmiCipherSuite);
        assertEquals(3, node.timeout);
        assertEquals("22", node.inbandSshPort);
        assertEquals("", node.inbandUser);
        // Null node properties give no node.
        assertEquals(null, SolsaToMgmt.getInstance().getNodeMgmtInstance(null));
    }

    @Test
    void samplingPeriods() throws Exception {
        // A new node, never connected, with no capabilities.
        SolsaToImpl node = new SolsaToImpl();
        assertEquals("setPowerSamplingPeriod -> null", Host.run(node, "setPowerSamplingPeriod:30"));
        assertEquals("removeThermalSamplingPeriod -> null", Host.run(node, "removeThermalSamplingPeriod"));
        // Power queries need a power monitoring capability; after THERMAL is added, the thermal
        // query answers null.
        assertEquals("getAvailablePowerSamplingPeriods -> error: PluginOperationFailedException: "
                + "This platform has no power monitoring capability", Host.run(node, "getAvailablePowerSamplingPeriods"));
        node.nodeCaps.addCapability(NodeCapabilityType.THERMAL);
        assertEquals("getAvailableThermalSamplingPeriods -> null", Host.run(node, "getAvailableThermalSamplingPeriods"));
        // The Ex queries with INBAND answer for themselves: a period from 1 to 3600, setting
        // answers true, removing is unsupported.
        assertEquals("getAvailablePowerSamplingPeriodsEx -> [SamplingPeriod{minVal=1, maxVal=3600}]",
                Host.run(node, "getAvailablePowerSamplingPeriodsEx:INBAND"));
        assertEquals("setPowerSamplingPeriodEx -> true", Host.run(node, "setPowerSamplingPeriodEx:30:INBAND"));
        assertEquals("removePowerSamplingPeriodEx -> error: PluginUnsupportedOperationException: null",
                Host.run(node, "removePowerSamplingPeriodEx:INBAND"));
    }

    @Test
    void unsupportedOperationAnswersThroughTheHandler() {
        SolsaToImpl node = new SolsaToImpl();
        assertEquals("getNodePowerControlPolicy -> error: PluginUnsupportedOperationException: null",
                Host.run(node, "getNodePowerControlPolicy"));
        // Through Host the handler gets the unsupported error, but a null handler makes the call
        // throw at once.
        assertThrows(PluginIllegalArgumentException.class, () -> node.getNodePowerControlPolicy(null));
    }
}
