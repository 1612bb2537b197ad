/* Replacement for the ni.ipmilib IPMI library (not the real one): the members SolsaTo calls. */
package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SensorConfig;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.net.InetAddress;

import ni.ipmilib.utils.IpmiPayloadRequest;

public class AsyncIpmiInterfaceImpl implements AsyncIpmiInterface {
    public void init(String address, String port) throws PluginInitializationException {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void setTimeout(int seconds) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void setAuthenticationParams(String address, String user, String password, String key, boolean auto) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void setAuthenticationParams(String address, String user, String password, String key, int cipherSuite, boolean auto) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void setPrivilegeLevel(byte level) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void connect(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void disconnect(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void testIpmiPingReachable(InetAddress address, NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public byte[] getFirmwareVersion() {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public int getManufacturerId() {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public int getProductId() {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getMacAddress(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getDeviceModel(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getSystemGuid(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getFruProductAssetTag(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getProductSerialNumber(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getNodeCapabilities(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getMeasurement(NodeCapabilityType type, NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void setNodePowerOnOffStatus(SystemOnStatusData status, boolean isGraceful, NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void executeNodePowerControl(PowerControlOption option, NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getSDRData(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void getGenericHealthData(NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public SensorConfig[] getSensorConfigList(String pluginName, String model, int manufacturerId, int productId) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public boolean isSensorExisting(NodeCapabilityType type, SensorConfig[] configList) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public boolean isSensorExisting(NodeCapabilityType type) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public boolean initTempHealthMonitor() {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public boolean initFanFailureMonitor() {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public boolean initComponentHealthMonitor(String model) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }

    public void sendRequestGetResponse(IpmiPayloadRequest request, NodeCommEventHandler nceh) {
        throw new UnsupportedOperationException("ni.ipmilib is not replaced yet");
    }
}
