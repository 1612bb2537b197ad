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

/** IPMI over LAN to one BMC; each asynchronous answer reaches the handler on the library's own thread. */
public interface AsyncIpmiInterface {
    void init(String address, String port) throws PluginInitializationException;

    void setTimeout(int seconds);

    void setAuthenticationParams(String address, String user, String password, String key, boolean auto);

    void setAuthenticationParams(String address, String user, String password, String key, int cipherSuite,
            boolean auto);

    void setPrivilegeLevel(byte level);

    void connect(NodeCommEventHandler nceh);

    void disconnect(NodeCommEventHandler nceh);

    void testIpmiPingReachable(InetAddress address, NodeCommEventHandler nceh);

    /** {major, minor} of the BMC firmware, read at connect. */
    byte[] getFirmwareVersion();

    int getManufacturerId();

    int getProductId();

    void getMacAddress(NodeCommEventHandler nceh);

    void getDeviceModel(NodeCommEventHandler nceh);

    void getSystemGuid(NodeCommEventHandler nceh);

    void getFruProductAssetTag(NodeCommEventHandler nceh);

    void getProductSerialNumber(NodeCommEventHandler nceh);

    void getNodeCapabilities(NodeCommEventHandler nceh);

    void getMeasurement(NodeCapabilityType type, NodeCommEventHandler nceh);

    void setNodePowerOnOffStatus(SystemOnStatusData status, boolean isGraceful, NodeCommEventHandler nceh);

    void executeNodePowerControl(PowerControlOption option, NodeCommEventHandler nceh);

    void getSDRData(NodeCommEventHandler nceh);

    void getGenericHealthData(NodeCommEventHandler nceh);

    SensorConfig[] getSensorConfigList(String pluginName, String model, int manufacturerId, int productId);

    boolean isSensorExisting(NodeCapabilityType type, SensorConfig[] configList);

    boolean isSensorExisting(NodeCapabilityType type);

    boolean initTempHealthMonitor();

    boolean initFanFailureMonitor();

    boolean initComponentHealthMonitor(String model);

    /** Sends a prepared request; the handler gets the IpmiPayloadResponse whatever its completion code. */
    void sendRequestGetResponse(IpmiPayloadRequest request, NodeCommEventHandler nceh);
}
