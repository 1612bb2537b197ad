/*
 * Presents one managed node through the plugin interfaces for management, control, monitoring,
 * detection and OS data. It reaches the node's BMC over IPMI and, when a full set of inband
 * settings is given, the operating system through an inband command object. setNodeProperties
 * fills the BMC and inband fields. connect then configures the shared ipmi object from those
 * fields and creates inbandCommand. Later requests call ipmi directly, start a handler object
 * built with this instance, or forward to inbandCommand, and their results and errors reach the
 * caller through the NodeCommEventHandler passed in. Many interface methods only report
 * PluginUnsupportedOperationException through that handler.
 */
package solsato;

import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeDetect;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.OSMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.InbandOSType;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.SamplingPeriod;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.Properties;

import ni.inband.InbandCommand;
import ni.inband.InbandCommandInstance;
import ni.ipmilib.AsyncIpmiInterface;
import ni.ipmilib.AsyncIpmiInterfaceImpl;

/**
 * The fields below are shared state: the handler objects started by the request methods receive
 * this instance, so the field values at the moment a request runs are the ones in effect.
 */
public class SolsaToImpl implements NodeMgmt, NodeControl, NodeMonitoring, NodeDetect, OSMgmt {
    // Global constant
    public static String RMCP_PORT = "623";
    // BMC component
    protected String bmcAddress = "";
    protected String bmcUser = "";
    protected String bmcPassword = "";
    protected String bmcKey = "";
    protected String bmcMacAddress = "";
    /**
     * Starts empty, but setNodeProperties sets it to AUTO when the key is absent. connect accepts
     * only AUTO or 0, 1, 2, 3 and 17 and throws on any other value, including this initial empty
     * string.
     */
    protected String ipmiCipherSuite = "";
    /**
     * Passed to ipmi.setTimeout and to the nodeDetect instance; setNodeProperties returns it to 3
     * whenever the timeout key is absent.
     */
    protected int timeout = 3;
    // connection component
    protected boolean connected = false;
    /**
     * Handed to the capabilities handler in getNodeCapabilities, and checked by the two
     * sampling-period queries for INSTANT_POWER and THERMAL support.
     */
    NodeCapabilities nodeCaps = new NodeCapabilities();
    /**
     * One IPMI client per instance: connect configures it, and the direct measurement, power and
     * sensor calls go through it. nodeDetect is the exception and builds its own client.
     */
    protected AsyncIpmiInterface ipmi = new AsyncIpmiInterfaceImpl();
    /**
     * Null until setType is called; getNodeInstantaneousPowerData switches to a separate handler
     * when this is HP_SL_6000 or HP_SL_6500.
     */
    protected IpmiPlatformType type;
    protected String immVersion = null;
    private String model = null;
    // SSH Command component
    InbandCommand inbandCommand = null;
    protected String inbandAddress = "";
    protected String inbandUser = "";
    protected String inbandPassword = "";
    protected String inbandOsType = "";
    /**
     * Defaults to 22, and setNodeProperties restores 22 when the port key is absent.
     */
    protected String inbandSshPort = "22";
    /**
     * Starts as UNKNOWN; getSELInText reports the SEL request as unsupported while it has this
     * value.
     */
    protected ImmType immType = ImmType.UNKNOWN;

    /**
     * @return the type
     */
    public IpmiPlatformType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(IpmiPlatformType type) {
        this.type = type;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Shared by every unsupported operation: a null handler causes a throw, and any other handler
     * receives a null result with PluginUnsupportedOperationException as the error.
     */
    private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        nceh.handleEvent(null, new PluginUnsupportedOperationException());
    }

    /**
     * Prepares both channels and then hands the IPMI connection to a handler. A cipher-suite error
     * is thrown only after the credentials have already been applied to ipmi.
     */
    public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }

        // Only runs while connected is false. Later calls skip it and keep the address and port
        // that ipmi was first initialised with, so a changed bmcAddress reaches ipmi only through
        // setAuthenticationParams.
        if (!isConnected()) {
            ipmi.init(bmcAddress, RMCP_PORT);
            ipmi.setTimeout(timeout);
        }

        //first set as Auto.
        ipmi.setAuthenticationParams(bmcAddress, bmcUser, bmcPassword, bmcKey, true);
        // The privilege level is set before the cipher-specific parameters are applied, so it is
        // already in place when the six-argument form below is called.
        if (Ipmi20Config.userPrivilege) {
            ipmi.setPrivilegeLevel((byte) 2); // user privilege level
        }
        // Example: "17" takes the second branch and calls the six-argument overload with 17.
        // "auto" in any letter case repeats the automatic form. "" or "5" throws before any inband
        // or IPMI connection work starts.
        if (ipmiCipherSuite.equalsIgnoreCase("AUTO")) {
            ipmi.setAuthenticationParams(bmcAddress, bmcUser, bmcPassword, bmcKey, true);
        } else {
            if (ipmiCipherSuite.equalsIgnoreCase("0") || ipmiCipherSuite.equalsIgnoreCase("1")
                    || ipmiCipherSuite.equalsIgnoreCase("2") || ipmiCipherSuite.equalsIgnoreCase("3")
                    || ipmiCipherSuite.equalsIgnoreCase("17")) {
                ipmi.setAuthenticationParams(bmcAddress, bmcUser, bmcPassword, bmcKey,
                        Integer.parseInt(ipmiCipherSuite), true);
            } else {
                throw new PluginIllegalArgumentException("Invalid ipmi sipher suite :" + ipmiCipherSuite);
            }
        }

        // All four settings must be non-empty. With only some of them, inbandCommand is set to
        // null and the inband data methods report that inband access is unavailable.
        if (inbandAddress.length() > 0 && inbandUser.length() > 0 && inbandPassword.length() > 0
                && inbandOsType.length() > 0) {
            // An OS type string that matches none of the four values stays UNKNOW and is still
            // passed to createInstance.
            InbandOSType osType = InbandOSType.UNKNOW;
            if (inbandOsType.equalsIgnoreCase(InbandOSType.WINDOWS.value())) {
                osType = InbandOSType.WINDOWS;
            } else if (inbandOsType.equalsIgnoreCase(InbandOSType.LINUX.value())) {
                osType = InbandOSType.LINUX;
            } else if (inbandOsType.equalsIgnoreCase(InbandOSType.XEN.value())) {
                osType = InbandOSType.XEN;
            } else if (inbandOsType.equalsIgnoreCase(InbandOSType.ESX.value())) {
                osType = InbandOSType.ESX;
            }

            inbandCommand = InbandCommandInstance.createInstance(osType, inbandAddress, inbandUser, inbandPassword);
            // The port is set before connect, so inbandSshPort is already configured when the
            // inband session opens.
            inbandCommand.setPort(inbandSshPort);
            // The inband connection reports to the same nceh that the IPMI connect handler below
            // receives, so one handler can get events from both channels.
            inbandCommand.connect(nceh, false);
        } else {
            inbandCommand = null;
        }

        // The IPMI connection is left to a handler object given nceh and this instance; connect's
        // own work ends once it is started.
        new Ipmi20ConnectHandler(nceh, this).start();
    }

    /**
     * Closes the inband session first when one exists, then starts the IPMI disconnect handler;
     * both report through nceh.
     */
    public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        if (inbandCommand != null) {
            inbandCommand.disconnect(nceh, false);
        }

        new Ipmi20DisconnectHandler(nceh, this).start();
    }

    /**
     * Deferred to a handler object that receives this instance; the bottom-half variant below
     * works the same way with its own handler class.
     */
    public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        new Ipmi20GetNodeSysInfoHandler(nceh, this).start();
    }

    public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        new Ipmi20GetNodeSysInfoBhHandler(nceh, this).start();
    }

    /* Not supported PEF functions*/
    public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Asks ipmi for the MONITORING_SYSTEM_ON_STATUS measurement; the result reaches nceh from
     * ipmi, not from this method.
     */
    public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        ipmi.getMeasurement(NodeCapabilityType.MONITORING_SYSTEM_ON_STATUS, nceh);
    }

    /**
     * systemStatus and isGraceful go to ipmi unchanged, and only the handler is checked here.
     */
    public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        ipmi.setNodePowerOnOffStatus(systemStatus, isGraceful, nceh);
    }

    /**
     * Returns null for every input without reading rawEvent.
     */
    public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException {
        return null;
    }

    /**
     * Always returns null.
     */
    public byte[] getNodeSNMPEngineID() {
        return null;
    }

    /**
     * Copies node settings and returns true when any stored value changed; null or empty input
     * returns false and leaves every field as it was. BMC keys, cipher suite and timeout fall back
     * to defaults without setting ret when absent, while the inband keys set ret when an absent
     * key changes a stored value.
     */
    @Override
    public boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException,
            PluginInitializationException {
        if (nodeProperties == null || nodeProperties.size() == 0) {
            return false;
        }
        boolean ret = false;

        // A key that is present but maps to a non-String value makes getProperty return null,
        // which leaves the current field untouched.
        if (nodeProperties.containsKey(EntityProperty.BMC_ADDRESS.toString())) {
            String newBmcAddress = nodeProperties.getProperty(EntityProperty.BMC_ADDRESS.toString());
            if (newBmcAddress != null && !newBmcAddress.equals(bmcAddress)) {
                bmcAddress = newBmcAddress;
                ret = true;
            }
        } else {
            // An absent key clears the field without setting ret, so this change alone yields
            // false.
            bmcAddress = "";
        }

        if (nodeProperties.containsKey(EntityProperty.BMC_USER.toString())) {
            String newBmcUser = nodeProperties.getProperty(EntityProperty.BMC_USER.toString());
            if (newBmcUser != null && !newBmcUser.equals(bmcUser)) {
                bmcUser = newBmcUser;
                ret = true;
            }
        } else {
            bmcUser = "";
        }

        if (nodeProperties.containsKey(EntityProperty.BMC_PASSWORD.toString())) {
            String newBmcPassword = nodeProperties.getProperty(EntityProperty.BMC_PASSWORD.toString());
            if (newBmcPassword != null && !newBmcPassword.equals(bmcPassword)) {
                bmcPassword = newBmcPassword;
                ret = true;
            }
        } else {
            bmcPassword = "";
        }

        if (nodeProperties.containsKey(EntityProperty.BMC_KEY.toString())) {
            String newBmcKey = nodeProperties.getProperty(EntityProperty.BMC_KEY.toString());
            if (newBmcKey != null && !newBmcKey.equals(bmcKey)) {
                bmcKey = newBmcKey;
                ret = true;
            }
        } else {
            bmcKey = "";
        }

        if (nodeProperties.containsKey(EntityProperty.BMC_MAC_ADDRESS.toString())) {
            String newBmcMacAddress = nodeProperties.getProperty(EntityProperty.BMC_MAC_ADDRESS.toString());
            if (newBmcMacAddress != null && !newBmcMacAddress.equals(bmcMacAddress)) {
                bmcMacAddress = newBmcMacAddress;
                ret = true;
            }
        } else {
            bmcMacAddress = "";
        }

        if (nodeProperties.containsKey(EntityProperty.IPMI_CIPHER_SUITE.toString())) {
            String newIpmiCipherSuite = nodeProperties.getProperty(EntityProperty.IPMI_CIPHER_SUITE.toString());
            if (newIpmiCipherSuite != null && !newIpmiCipherSuite.equals(ipmiCipherSuite)) {
                ipmiCipherSuite = newIpmiCipherSuite;
                ret = true;
            }
        } else {
            // An absent key means AUTO, which connect accepts, unlike the field's initial empty
            // value.
            ipmiCipherSuite = "AUTO";// default 
        }

        if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())) {
            // A non-numeric value makes Integer.parseInt throw NumberFormatException after the BMC
            // fields above have already been updated.
            int newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
            if (newTimeout != timeout) {
                timeout = newTimeout;
                ret = true;
            }
        } else {
            timeout = 3; // default
        }

        // The inband keys use getProperty alone, so a missing key and a non-String value are
        // handled the same. Example: a stored non-empty address with no key becomes "" and sets
        // ret true, while an already empty address returns no change.
        String strAddress = nodeProperties.getProperty(EntityProperty.INBAND_ADDRESS.toString());
        if (strAddress != null) {
            if (!strAddress.equals(inbandAddress)) {
                inbandAddress = strAddress;
                ret = true;
            }
        } else {
            if (inbandAddress.length() > 0) {
                inbandAddress = "";
                ret = true;
            }
        }

        String strName = nodeProperties.getProperty(EntityProperty.INBAND_USERNAME.toString());
        if (strName != null) {
            if (!strName.equals(inbandUser)) {
                inbandUser = strName;
                ret = true;
            }
        } else {
            if (inbandUser.length() > 0) {
                inbandUser = "";
                ret = true;
            }
        }

        String strPassword = nodeProperties.getProperty(EntityProperty.INBAND_PASSWORD.toString());
        if (strPassword != null) {
            if (!strPassword.equals(inbandPassword)) {
                inbandPassword = strPassword;
                ret = true;
            }
        } else {
            if (inbandPassword.length() > 0) {
                inbandPassword = "";
                ret = true;
            }
        }

        String strOSType = nodeProperties.getProperty(EntityProperty.INBAND_OS_TYPE.toString());
        if (strOSType != null) {
            // The comparison ignores case, so changing only the case, for example linux to LINUX,
            // keeps the old stored value and does not count as a change.
            if (!strOSType.equalsIgnoreCase(inbandOsType)) {
                inbandOsType = strOSType;
                ret = true;
            }
        } else {
            if (inbandOsType.length() > 0) {
                inbandOsType = "";
                ret = true;
            }
        }

        String strSshPort = nodeProperties.getProperty(EntityProperty.INBAND_SSH_PORT.toString());
        if (strSshPort != null) {
            // The SSH port also compares ignoring case; a differing value replaces it and counts
            // as a change.
            if (!strSshPort.equalsIgnoreCase(inbandSshPort)) {
                inbandSshPort = strSshPort;
                ret = true;
            }
        } else {
            // With no port key the port returns to 22, counted as a change only when it held some
            // other value.
            if (!inbandSshPort.equalsIgnoreCase("22")) {
                inbandSshPort = "22";
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Passes the shared nodeCaps into the handler along with this instance, since the
     * sampling-period queries later check that same object.
     */
    public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException();
        }
        new Ipmi20GetNodeCapabilitiesHandler(nceh, this, nodeCaps).start();
    }

    public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void verifyEventRoute(NodeCommEventHandler nceh, InetAddress localAddress)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    //Totally non-supported function
    public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        ipmi.getMeasurement(NodeCapabilityType.THERMAL, nceh);
    }

    public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        // The two HP SL platform types use a dedicated handler; every other type, including a null
        // type, asks ipmi for INSTANT_POWER.
        if (type == IpmiPlatformType.HP_SL_6000 || type == IpmiPlatformType.HP_SL_6500) {
            new HpSLSrvGetPowerReadingEventHandler(nceh, this).start();
        } else {
            ipmi.getMeasurement(NodeCapabilityType.INSTANT_POWER, nceh);
        }
    }

    /**
     * Answers from nodeCaps without contacting the node: a null result with no error when
     * INSTANT_POWER is supported, otherwise an operation-failed error. The thermal variant below
     * does the same for THERMAL.
     */
    public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nodeCaps != null && nodeCaps.isCapabilitySupported(NodeCapabilityType.INSTANT_POWER)) {
            nceh.handleEvent(null, null);
        } else {
            nceh.handleEvent(null, new PluginOperationFailedException("This platform has no power monitoring capability"));
        }
    }

    public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nodeCaps != null && nodeCaps.isCapabilitySupported(NodeCapabilityType.THERMAL)) {
            nceh.handleEvent(null, null);
        } else {
            nceh.handleEvent(null, new PluginOperationFailedException("This platform has no thermal monitoring capability"));
        }
    }

    /**
     * Reports success with a null result without storing samplingPeriod or contacting the node;
     * the three methods that follow behave the same way.
     */
    public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        nceh.handleEvent(null, null);
    }

    public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        nceh.handleEvent(null, null);
    }

    public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        nceh.handleEvent(null, null);
    }

    public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        nceh.handleEvent(null, null);
    }

    public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setNodeLocationInfo(NodeCommEventHandler nceh, LocationInfo info) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Only the INBAND domain is answered, with a single range from 1 to 3600. Any other domain,
     * including null, is reported as unsupported.
     */
    public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        if (domainId == StatisticsDomainId.INBAND) {
            SamplingPeriod[] samplingPeriods = new SamplingPeriod[1];
            samplingPeriods[0] = new SamplingPeriod();
            samplingPeriods[0].minVal = 1;
            samplingPeriods[0].maxVal = 3600;
            nceh.handleEvent(samplingPeriods, null);
        } else {
            unSupportFunction(nceh);
        }
    }

    /**
     * For INBAND this reports Boolean true without storing samplingPeriod; other domains are
     * reported as unsupported.
     */
    public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        if (domainId == StatisticsDomainId.INBAND) {
            nceh.handleEvent(true, null);
        } else {
            unSupportFunction(nceh);
        }
    }

    public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId)
            throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getStaticCUPSData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }
        // Deferred to its own handler with this instance; the airflow request below works the same
        // way.
        new Ipmi20GetNodeOutletThermalMeasurementHandler(nceh, this).start();
    }

    public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }
        new Ipmi20GetAirflowMeasurementHandler(nceh, this).start();
    }

    public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    /**
     * Uses a new IPMI client instead of the shared ipmi, so detection needs no prior connect and
     * leaves ipmi's state untouched.
     */
    public void nodeDetect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginUnsupportedOperationException("The NodeCommEventHandler is null");
        }
        InetAddress ipAddress;
        AsyncIpmiInterface ipmiInstance = new AsyncIpmiInterfaceImpl();
        // Address resolution and the client's init or timeout failures are all wrapped in
        // PluginIllegalArgumentException with the cause's text, so the ping below never runs with
        // a partly set up client.
        try {
            ipAddress = InetAddress.getByName(bmcAddress);
            ipmiInstance.init(bmcAddress, RMCP_PORT);
            ipmiInstance.setTimeout(timeout);
        } catch (Exception e) {
            throw new PluginIllegalArgumentException("Fail to initialize ipAddress: " + e.toString());
        }

        // The reachability result is reported to nceh by the new client, not by this method.
        ipmiInstance.testIpmiPingReachable(ipAddress, nceh);
    }

    public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        new Ipmi20GetNodeSensorMeasurementHandler(nceh, this).start();
    }

    /**
     * @return the model
     */
    public String getModel() {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(String model) {
        this.model = model;
    }

    /**
     * Forwarded to inbandCommand when connect created it; otherwise an operation-failed error
     * reports that inband access is missing. The utilization, disk I/O, performance and SMART
     * requests below follow the same pattern.
     */
    public void getEstimationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (inbandCommand != null) {
            inbandCommand.getEstimationData(nceh);
        } else {
            nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
        }
    }

    public void getUtilizationData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (inbandCommand != null) {
            inbandCommand.getUtilizationData(nceh);
        } else {
            nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
        }
    }

    public void getDiskIOData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (inbandCommand != null) {
            inbandCommand.getDiskIOData(nceh);
        } else {
            nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
        }
    }

    public void getPerformanceData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        if (inbandCommand != null) {
            inbandCommand.getPerformanceData(nceh);
        } else {
            nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
        }
    }

    public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        unSupportFunction(nceh);
    }

    public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option)
            throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("The NodeCommEventHandler is null");
        }
        // option goes to ipmi unchanged, and ipmi reports the outcome to nceh.
        ipmi.executeNodePowerControl(option, nceh);
    }

    public void getAllSensorData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // Reads sensor repository data through the shared ipmi, so it relies on the settings that
        // connect applied.
        ipmi.getSDRData(nceh);
    }

    /**
     * Order matters here. While immType is UNKNOWN the request is reported as unsupported, and a
     * null handler then makes unSupportFunction throw. A maxNumber of 0 reports an empty result
     * with no SSH work. Otherwise an SSH command fetches up to maxNumber entries.
     */
    public void getSELInText(NodeCommEventHandler nceh, int maxNumber) throws PluginIllegalArgumentException,
            PluginOperationFailedException {
        if (immType == ImmType.UNKNOWN) {
            unSupportFunction(nceh);
            return;
        }

        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        if (maxNumber == 0) {
            // nothing requested, report an empty result
            nceh.handleEvent(null, null);
            return;
        }

        // Each call creates a new SSH command object, which uses the BMC address and credentials
        // rather than the inband ones and also receives this instance.
        GenericSSHCommand immSSHCommand = new GenericSSHCommand();
        immSSHCommand.getSELInText(bmcAddress, bmcUser, bmcPassword, maxNumber, nceh, this);
    }

    public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        // Deferred to its own handler with this instance; the fan-failure request below works the
        // same way.
        new Ipmi20GetNodeTempHealthSensorMeasurementHandler(nceh, this).start();
    }

    public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }
        new Ipmi20GetFanFailureMeasurementHandler(nceh, this).start();

    }

    public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        // Health data comes straight from the shared ipmi, which reports to nceh.
        ipmi.getGenericHealthData(nceh);
    }

    public void getSmartData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
        if (nceh == null) {
            throw new PluginIllegalArgumentException("event handler is null");
        }

        if (inbandCommand != null) {
            inbandCommand.getSmartData(nceh);
        } else {
            nceh.handleEvent(null, new PluginOperationFailedException("This platform has no inband capability"));
        }
    }
}
