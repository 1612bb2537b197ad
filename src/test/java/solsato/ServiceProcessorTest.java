/*
 * Checks the IMM and ILOM jobs over SSH on nodes that were first connected and asked for
 * getNodeSysInfo, so the model found over IPMI picks the service processor.
 * getNodeSysInfoBottomHalf gives the console URL and firmware type, and the IBM SEL is read only
 * after it has run.
 */
package solsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static solsato.IpmiJobsTest.connected;
import static solsato.IpmiJobsTest.run;

import java.util.Properties;

import org.junit.jupiter.api.Test;

import standin.ServiceProcessorStandIn;

/* The IMM and ILOM jobs over SSH, after getNodeSysInfo found the model over IPMI. */
class ServiceProcessorTest {
    static SolsaToImpl identified(String profile) throws Exception {
        return identified(Nodes.node(profile));
    }

    /**
     * Connects and runs getNodeSysInfo only for its effect on the node; the result is dropped.
     */
    static SolsaToImpl identified(SolsaToImpl node) {
        run(connected(node), "getNodeSysInfo");
        return node;
    }

    @Test
    void bottomHalfGivesTheConsoleUrl() throws Exception {
        assertTrue(run(identified("ibm"), "getNodeSysInfoBottomHalf")
                .endsWith("mngConsoleURL=https://127.0.0.5:443, mngFirmwareType=IMM2}"));
        assertTrue(run(identified("oracle"), "getNodeSysInfoBottomHalf")
                .endsWith("mngConsoleURL=https://127.0.0.6:443, mngFirmwareType=ILOM}"));
        // The generic node has no service processor, so the bottom half answers null.
        assertEquals("null", run(identified("generic"), "getNodeSysInfoBottomHalf"));
    }

    @Test
    void selOfIbmAfterTheImmWasFound() throws Exception {
        SolsaToImpl node = identified("ibm");
        // Before the bottom half has run, the SEL read is unsupported; afterwards it gives the two
        // log lines asked for.
        assertEquals("error: PluginUnsupportedOperationException: null", run(node, "getSELInText:2"));
        run(node, "getNodeSysInfoBottomHalf");
        assertEquals("[1   I  SERVPROC  09/04/2013  10:02:11  Remote Login Successful User ID: USERID, "
                + "2   E  SERVPROC  09/04/2013  10:05:40  Sensor Fan 1A Tach has transitioned to critical]",
                run(node, "getSELInText:2"));
    }

    @Test
    void errorPaths() throws Exception {
        SolsaToImpl node = identified("ibm");
        run(node, "getNodeSysInfoBottomHalf");
        // A count of 0 gives null.
        assertEquals("null", run(node, "getSELInText:0"));
        Properties wrong = Nodes.load("stubs/nodes/ibm.properties");
        wrong.setProperty("BMC_PASSWORD", "wrong");
        // With the wrong password the SSH login fails and the SEL read reports it.
        node.setNodeProperties(wrong);
        assertEquals("error: PluginOperationFailedException: No more authentication methods available",
                run(node, "getSELInText:2"));

        SolsaToImpl notIlom = Nodes.variant("oracle", "127.0.0.15", "sp.description", "SPARC Enterprise M4000, XSCF");
        ServiceProcessorStandIn.start(Nodes.load("target/127.0.0.15.properties"));
        assertEquals("error: PluginOperationFailedException: The target node is not an ILOM server!",
                run(identified(notIlom), "getNodeSysInfoBottomHalf"));
    }
}
