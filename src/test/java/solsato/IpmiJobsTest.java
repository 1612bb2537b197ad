package solsato;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

import standin.Host;

/* The IPMI jobs, through SolsaToMgmt and SolsaToImpl, against the BMC stand-in of each profile. */
class IpmiJobsTest {
    static String run(SolsaToImpl node, String operation) {
        // Host.run answers "operation -> result"; the leading word and arrow are cut, so "connect
        // -> true" gives "true" and failures read "error: ...".
        return Host.run(node, operation).replaceFirst("^\\w+ -> ", "");
    }

    /**
     * Fails the calling test unless connect answers "true", then hands back the same node.
     */
    static SolsaToImpl connected(SolsaToImpl node) {
        assertEquals("true", run(node, "connect"));
        return node;
    }

    @Test
    void connectFindsTheChassisTypeAndDisconnects() throws Exception {
        SolsaToImpl node = connected(Nodes.node("generic"));
        assertTrue(node.isConnected());
        // The generic BMC gives no chassis type that is recognised, while the two HP profiles give
        // theirs.
        assertEquals(IpmiPlatformType.UNKNOWN, node.getType());
        assertEquals("true", run(node, "disconnect"));
        assertFalse(node.isConnected());
        assertEquals(IpmiPlatformType.HP_SL_6000, connected(Nodes.node("hp-sl6000")).getType());
        assertEquals(IpmiPlatformType.HP_SL_6500, connected(Nodes.node("hp-sl6500")).getType());
    }

    @Test
    void nodeDetect() throws Exception {
        assertEquals("true", run(Nodes.node("generic"), "nodeDetect"));
    }

    @Test
    void nodeSysInfo() throws Exception {
        SolsaToImpl node = connected(Nodes.node("generic"));
        assertEquals("NodeSysInfo{nodeDesc=IPMI 2.0 Server, deviceModel=IPMI Intel Corporation S2600WT, "
                + "deviceType=Server, nodeFirmwareVer=2.45, nodeMacAddress=00:1e:67:2a:3b:4c, "
                + "nodePlatformId=00:1e:67:2a:3b:4c, systemGuid=8d3a4f26-5c1e-4b7a-9f02-6e5d4c3b2a19, "
                + "userDefinedTag=rack12-u07, assetTag=BQWL52010417, mngConsoleURL=null, mngFirmwareType=null}",
                run(node, "getNodeSysInfo"));
        // guidAsPlatformId is static, so it is reset in finally to keep other tests on the MAC
        // address.
        Ipmi20Config.guidAsPlatformId = true;
        try {
            assertTrue(run(node, "getNodeSysInfo").contains("nodePlatformId=8d3a4f26-5c1e-4b7a-9f02-6e5d4c3b2a19,"));
        } finally {
            Ipmi20Config.guidAsPlatformId = false;
        }
        assertTrue(run(connected(Nodes.node("dell")), "getNodeSysInfo")
                .endsWith("mngConsoleURL=https://127.0.0.7:443/ui/, mngFirmwareType=iDRAC7}"));
    }

    @Test
    void nodeCapabilitiesFromTheBmcAndTheOs() throws Exception {
        assertEquals("[INSTANT_POWER, THERMAL, OUTLET_THERMAL, AIRFLOW, MONITORING_SYSTEM_ON_STATUS, POWER_ON, "
                + "SOFT_POWER_OFF, HARD_POWER_OFF, MONITORING_NODE_CPU_UTIL, MONITORING_NODE_DISK_IO, MONITORING_SENSOR, MONITORING_TEMP_HEALTH_SENSOR, "
                + "FAN_SPEED_MONITORING, MONITORING_HEALTH_CAPABILITY]",
                run(connected(Nodes.node("generic")), "getNodeCapabilities"));
    }

    @Test
    void instantaneousPower() throws Exception {
        assertEquals("InstantaneousPowerData{data=182}",
                run(connected(Nodes.node("generic")), "getNodeInstantaneousPowerData"));
        assertEquals("InstantaneousPowerData{data=210}",
                run(connected(Nodes.node("hp-sl6000")), "getNodeInstantaneousPowerData"));
        assertEquals("InstantaneousPowerData{data=350}",
                run(connected(Nodes.node("hp-sl6500")), "getNodeInstantaneousPowerData"));
    }

    @Test
    void powerStateFollowsControl() throws Exception {
        // A variant with its own BMC, so powering off here leaves the shared generic BMC on.
        SolsaToImpl node = connected(Nodes.variant("generic", "127.0.0.11"));
        assertEquals("ON", run(node, "getNodePowerOnOffState"));
        // Arguments follow the operation after colons: the state, then whether the off is
        // graceful.
        assertEquals("true", run(node, "setNodePowerOnOffState:OFF:true"));
        assertEquals("OFF", run(node, "getNodePowerOnOffState"));
        // A power cycle and a hard reset both leave the node on.
        assertEquals("true", run(node, "executeNodePowerControl:POWER_CYCLE"));
        assertEquals("ON", run(node, "getNodePowerOnOffState"));
        assertEquals("true", run(node, "executeNodePowerControl:HARD_RESET"));
        assertEquals("ON", run(node, "getNodePowerOnOffState"));
        assertEquals("true", run(node, "setNodePowerOnOffState:OFF:false"));
        assertEquals("OFF", run(node, "getNodePowerOnOffState"));
    }

    @Test
    void thermal() throws Exception {
        SolsaToImpl node = connected(Nodes.node("generic"));
        assertEquals("23.0", run(node, "getNodeThermalMeasurement"));
        assertEquals("38.0", run(node, "getNodeOutletThermalMeasurement"));
        assertEquals("44.0", run(node, "getNodeAirflowMeasurement"));
    }

    @Test
    void sensorsPastTheirThresholdsShow() throws Exception {
        SolsaToImpl node = connected(Nodes.variant("generic", "127.0.0.12"));
        assertEquals("{Inlet Temp=23.0, Outlet Temp=38.0, CPU1 Temp=51.0, System Airflow=44.0, Fan 1=5400.0, "
                + "Fan 2=5350.0, BB 12V=12.08}", run(node, "getNodeSensorMeasurement"));
        assertEquals("[]", run(node, "getFanFailureMeasurement"));
        assertEquals("ok", run(node, "getHealthData"));
        Nodes.change("127.0.0.12", Nodes.load("target/127.0.0.12.properties"),
                "sensor.1", "Inlet Temp,0x01,0x40,1,1,0,45,,42", "sensor.6", "Fan 2,0x04,0x1D,18,50,0,0,1000",
                "sensor.7", "BB 12V,0x02,0x07,4,8,-2,10.4,10.8,13.2");
        assertEquals("{Inlet Temp=upper critical, Outlet Temp=ok, CPU1 Temp=ok}",
                run(node, "getNodeTempHealthSensorMeasurement"));
        assertEquals("[Fan 2]", run(node, "getFanFailureMeasurement"));
        assertEquals("critical", run(node, "getHealthData"));
        // Sensor 7's reading 10.4 is below its lowerCritical 10.8, so it is reported as lower
        // critical.
        assertTrue(run(node, "getAllSensorData").endsWith("SensorConfig{number=7, name=BB 12V, sensorType=2, "
                + "entityId=7, unit=Volts, lowerCritical=10.8, upperCritical=13.2, reading=10.4, state=lower critical}]"));
    }

    @Test
    void refusedAtConnect() throws Exception {
        // Starts the generic devices; the node it returns is not used.
        Nodes.node("generic");
        java.util.Properties properties = Nodes.load("stubs/nodes/generic.properties");
        // An unknown user is refused by the BMC with completion code 0x81.
        properties.setProperty("BMC_USER", "nobody");
        assertEquals("error: PluginOperationFailedException: BMC answered completion code 0x81",
                run(Nodes.node(properties), "connect"));
        properties.setProperty("BMC_USER", "admin");
        properties.setProperty("BMC_PASSWORD", "wrong");
        // A short timeout, since a wrong password gets no answer at all.
        properties.setProperty("REQUESTED_TIMEOUT", "1");
        assertTrue(run(Nodes.node(properties), "connect").startsWith("error: PluginCommunicationException: No answer"));
        properties.setProperty("BMC_PASSWORD", "secret");
        // Suite 7 is rejected before any request is sent; the suites offered are AUTO and 0 to 3,
        // as PluginStartIT checks.
        properties.setProperty("IPMI_CIPHER_SUITE", "7");
        assertEquals("error: PluginIllegalArgumentException: Invalid ipmi sipher suite :7",
                run(Nodes.node(properties), "connect"));
        properties.setProperty("IPMI_CIPHER_SUITE", "3");
        assertEquals("true", run(Nodes.node(properties), "connect"));
    }

    @Test
    void silentBmc() throws Exception {
        // A UDP socket bound to the RMCP port that never replies, so nodeDetect ends in a receive
        // timeout.
        new java.net.DatagramSocket(new java.net.InetSocketAddress("127.0.0.99", Integer.parseInt(SolsaToImpl.RMCP_PORT)));
        java.util.Properties properties = Nodes.load("stubs/nodes/generic.properties");
        properties.setProperty("BMC_ADDRESS", "127.0.0.99");
        properties.setProperty("REQUESTED_TIMEOUT", "1");
        assertTrue(run(Nodes.node(properties), "nodeDetect").endsWith("SocketTimeoutException: Receive timed out"));
    }

    @Test
    void powerControlRefusedAtUserPrivilege() throws Exception {
        // userPrivilege is static and reset in finally; at user privilege the power capabilities
        // are not reported and power control is refused with 0xD4, leaving the node on.
        Ipmi20Config.userPrivilege = true;
        try {
            SolsaToImpl node = connected(Nodes.node("generic"));
            assertFalse(run(node, "getNodeCapabilities").contains("POWER_ON"));
            assertEquals("error: PluginOperationFailedException: BMC answered completion code 0xD4",
                    run(node, "executeNodePowerControl:POWER_OFF"));
            assertEquals("ON", run(node, "getNodePowerOnOffState"));
        } finally {
            Ipmi20Config.userPrivilege = false;
        }
    }

    @Test
    void dcmiNotSupported() throws Exception {
        // The oracle BMC does not report INSTANT_POWER, and the power request is answered with
        // 0xC1.
        SolsaToImpl node = connected(Nodes.node("oracle"));
        assertFalse(run(node, "getNodeCapabilities").contains("INSTANT_POWER"));
        assertEquals("error: PluginOperationFailedException: BMC answered completion code 0xC1",
                run(node, "getNodeInstantaneousPowerData"));
    }

    @Test
    void hpReadingWithBadChecksum() throws Exception {
        // The hp.reg.0C value of this variant fails the checksum check, which the job reports as
        // an error.
        SolsaToImpl node = connected(Nodes.variant("hp-sl6500", "127.0.0.13", "hp.reg.0C", "5e 01 a0"));
        assertEquals("error: PluginOperationFailedException: Invalid checksum for response data!",
                run(node, "getNodeInstantaneousPowerData"));
    }

    @Test
    void dellUrlWithUnexpectedSetSelectorOrOver127Bytes() throws Exception {
        // With param.DE.1 replaced, getNodeSysInfo still answers but gives no console URL or
        // firmware type.
        SolsaToImpl node = connected(Nodes.variant("dell", "127.0.0.14", "param.DE.1", "11 02 2e 30 2e 37"));
        assertTrue(run(node, "getNodeSysInfo")
                .endsWith("systemGuid=44454c4c-3000-1051-8032-b3c04f563532, userDefinedTag=dell-r720-1, "
                        + "assetTag=CN7016343K0123, mngConsoleURL=null, mngFirmwareType=null}"));
        String url = "https://127.0.0.14/" + "console/".repeat(14);
        // The block is the three leading bytes, the length in hex (131 gives "83") and the URL's
        // bytes in hex, separated by spaces.
        String block = "11 00 00 " + Integer.toHexString(url.length()) + " " + HexFormat.ofDelimiter(" ").formatHex(url.getBytes());
        Nodes.change("127.0.0.14", Nodes.load("target/127.0.0.14.properties"), "param.DE.0", block);
        // The whole 131-byte URL must come back.
        assertTrue(run(node, "getNodeSysInfo").endsWith("mngConsoleURL=" + url + ", mngFirmwareType=iDRAC7}"));
    }
}
