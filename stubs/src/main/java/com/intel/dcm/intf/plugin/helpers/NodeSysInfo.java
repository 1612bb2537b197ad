/* Stand-in for the data center manager's plug-in API (not the real one): only the members SolsaTo uses. */
package com.intel.dcm.intf.plugin.helpers;

public class NodeSysInfo {
    public String nodeDesc;
    public String deviceModel;
    public String deviceType;
    public String nodeFirmwareVer;
    public String nodeMacAddress;
    public String nodePlatformId;
    public String systemGuid;
    public String userDefinedTag;
    public String assetTag;
    public String mngConsoleURL;
    public String mngFirmwareType;
}
