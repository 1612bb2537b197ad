/*
 * Gathers a node's identity and system details over IPMI as a chain of async requests, then
 * reports one NodeSysInfo. start() fills the defaults and firmware version, then asks for the MAC
 * address. Each reply re-enters handleEvent, which stores the value, moves phase on and issues the
 * next request. The order is MAC, model, console URL (possibly over several blocks), IMC info,
 * GUID, asset tag and serial. Errors in the MAC, URL or IMC steps skip ahead rather than abort.
 * Errors in any other step end the chain.
 */
package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.io.UnsupportedEncodingException;

import ni.idraclib.IdracCommandExecutor;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class Ipmi20GetNodeSysInfoHandler extends Ipmi20HandleBase {
	protected NodeSysInfo nodeSysInfo;
	protected GetNodeSysInfoPhase phase;
	/**
	 * Index of the console URL block being requested, starting at 0.
	 */
	byte setSelector = 0;
	/**
	 * Created in the model step and reused for every URL block and the IMC info query.
	 */
	IdracCommandExecutor idracCommand;
	/**
	 * Count of URL bytes copied so far across blocks; it is the write position in urlByte.
	 */
	int urlByteIndex = 0;
	byte urlByte[] = null;
	/**
	 * Total URL length, taken from byte 3 of block 0.
	 */
	int urlLength = 0;

	public Ipmi20GetNodeSysInfoHandler(NodeCommEventHandler nceh, SolsaToImpl node) {
		super(nceh, node);
	}

	@Override
	public int start() {
		nodeSysInfo = new NodeSysInfo();
		nodeSysInfo.nodeDesc = "IPMI 2.0 Server";
		nodeSysInfo.deviceModel = "IPMI";
		nodeSysInfo.deviceType = "Server";
		byte[] info = node.ipmi.getFirmwareVersion();
		// Major version, a dot, then the minor padded to two digits. For example, bytes {2, 5}
		// give "2.05".
		nodeSysInfo.nodeFirmwareVer = info[0] + "." + String.format("%02d", info[1]);

		phase = GetNodeSysInfoPhase.GET_MAC_ADDRESS;

		/* get node identity */
		node.ipmi.getMacAddress(this);
		return 0;
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		if (e != null) {
			// A missing MAC is not fatal; the chain goes on to the model query, and nodeMacAddress
			// stays unset.
			if (phase == GetNodeSysInfoPhase.GET_MAC_ADDRESS) {
				/* get node type */
				phase = GetNodeSysInfoPhase.GET_DEVICE_MODEL;
				node.ipmi.getDeviceModel(this);
			} else if ((phase == GetNodeSysInfoPhase.GET_MNG_CONSOLE_URL) 
					|| (phase == GetNodeSysInfoPhase.GET_IMC_INFO)) {
				// URL or IMC info failures only lose the console details; the chain jumps to the
				// GUID step.
				PluginLogger.error(e.getMessage());
				phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
				node.ipmi.getSystemGuid(this);
			} else {
				PluginLogger.error(phase.toString() + " failed with exception: " +
						e.getMessage());
				externalEventHandler.handleEvent(null, e);
			}
			return 0;
		}

		try {
			switch (phase) {
			case GET_MAC_ADDRESS:
				/* save node id (mac address) */
				nodeSysInfo.nodeMacAddress = (String) result;

				/* get node type */
				phase = GetNodeSysInfoPhase.GET_DEVICE_MODEL;
				node.ipmi.getDeviceModel(this);
				break;

			case GET_DEVICE_MODEL:
				String model = (String) result;
				if (model != null && model.length() > 0) {
					nodeSysInfo.deviceModel = nodeSysInfo.deviceModel + " "
							+ model;
					node.setModel(model);
					
					// Models with either of these markers skip the console URL and IMC queries and
					// go straight to the GUID.
					if(model.contains("IBM") || model.contains("ILOM")){
						phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
						node.ipmi.getSystemGuid(this);
						break;
					}
					
				}
				/* get mng console url */
				setSelector = 0;
				// An empty or null model also reaches this path.
				phase = GetNodeSysInfoPhase.GET_MNG_CONSOLE_URL;
				
				idracCommand = new IdracCommandExecutor(node.ipmi, null);
				idracCommand.getMngConsoleURL(setSelector, this);				
				break;

			case GET_MNG_CONSOLE_URL:
				IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse) result;
				byte[] data = ipmiPayloadRes.getAddData();
				// Byte 1 of each reply must echo the requested block index. Otherwise the URL is
				// abandoned and the chain moves to the GUID.
				if (setSelector != data[1]) {
					PluginLogger.error("[" + node.bmcAddress +
							"],the set selector is not expected, expected set selector:" +
							setSelector + ", gotten set selector:" + data[1]);
					phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
					node.ipmi.getSystemGuid(this);
					break;
				}

				if (setSelector == 0) {
					// Only encoding 0 in the low nibble of byte 2 is accepted.
					byte encoding = (byte) (data[2] & 0x0F);
					if (encoding != 0) {
						PluginLogger.error("[" + node.bmcAddress +
								"], current encoding is not supported: " +
								encoding);
						phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
						node.ipmi.getSystemGuid(this);
						break;
					}
					// Masked to read the length as unsigned, so the range is 0 to 255.
					urlLength = data[3] & 0xFF;
					urlByte = new byte[urlLength];
					// Block 0 carries URL bytes from offset 4. For example, with a 20-byte reply
					// and urlLength 30, bytes 4 to 19 are copied and urlByteIndex becomes 16.
					while (urlByteIndex < data.length - 4
							&& urlByteIndex < urlLength) {
						urlByte[urlByteIndex] = data[urlByteIndex + 4];
						urlByteIndex++;
					}
				} else {
					// Later blocks carry URL bytes from offset 2. Continuing the example, a second
					// 20-byte reply gives 18 bytes, but only 14 are taken, which brings
					// urlByteIndex to 30.
					for (int i = 2; i < data.length && urlByteIndex < urlLength; i++) {
						urlByte[urlByteIndex] = data[i];
						urlByteIndex++;
					}
				}

				/* the url spans several set selectors, fetch the next one */
				if (urlByteIndex < urlLength) {
					// The reply for the next block comes back into this same case.
					setSelector++;
					
					try {
						idracCommand.getMngConsoleURL(setSelector, this);
					} catch (PluginIllegalArgumentException e1) {
						PluginLogger.error("[" + node.bmcAddress + "], excetion: "
								+ e1.toString());
						phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
						node.ipmi.getSystemGuid(this);
					}
					break;
				}

				// A zero-length URL leaves mngConsoleURL unset but still goes on to the IMC info
				// query.
				if (urlLength > 0) {
					try {
						nodeSysInfo.mngConsoleURL = new String(urlByte, 0,
								urlLength, "US-ASCII");
					} catch (UnsupportedEncodingException e1) {
						PluginLogger.error("[" + node.bmcAddress +
								"], excetion: " + e1.toString());
					}
				}

				/* check console type */
				phase = GetNodeSysInfoPhase.GET_IMC_INFO;
				idracCommand.getImcInfo(this);		
				break;
				
			case GET_IMC_INFO:
				ipmiPayloadRes = (IpmiPayloadResponse) result;
				data = ipmiPayloadRes.getAddData();
				// Only an 11-byte reply is accepted; byte 10 holds the family code read below.
				if (data.length != 11) {
					PluginLogger.error("[" + node.bmcAddress +
							"], get IMC INFO: Invalid response message length " +
							data.length);
					phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
					node.ipmi.getSystemGuid(this);
					break;
				}
				
				//check the IMC Family Info 
				if(data[10] == 10 || data[10] == 11) {
					// Codes 10 or 11 and 16 or 17 map to specific generations; any other code gets
					// the generic name.
					nodeSysInfo.mngFirmwareType = "iDRAC6";
				} else if(data[10] == 16 || data[10] == 17){
					nodeSysInfo.mngFirmwareType = "iDRAC7";
				} else {
					nodeSysInfo.mngFirmwareType = "iDRAC";
				} 
				
				phase = GetNodeSysInfoPhase.GET_SYSTEM_GUID;
				node.ipmi.getSystemGuid(this);	
				break;	
				
			case GET_SYSTEM_GUID:
				String systemGuid = (String) result;
				if (systemGuid != null && systemGuid.length() > 0) {
					nodeSysInfo.systemGuid = systemGuid;
				}

				// The platform id comes from the GUID or the MAC, depending on configuration.
				// Either can still be unset if its step failed.
				if (Ipmi20Config.guidAsPlatformId) {
					nodeSysInfo.nodePlatformId = nodeSysInfo.systemGuid;
				} else {
					nodeSysInfo.nodePlatformId = nodeSysInfo.nodeMacAddress;
				}
				
				/* get node user defined tag */
				phase = GetNodeSysInfoPhase.GET_USER_DEFINED_TAG;
				node.ipmi.getFruProductAssetTag(this);
				break;

			case GET_USER_DEFINED_TAG:
				nodeSysInfo.userDefinedTag = (String) result;

				phase = GetNodeSysInfoPhase.GET_PRODUCT_SERIAL;
				node.ipmi.getProductSerialNumber(this);
				break;
				
			case GET_PRODUCT_SERIAL:
				nodeSysInfo.assetTag = (String) result;
				// Reports the filled record; this is the only success exit of the chain.
				externalEventHandler.handleEvent(nodeSysInfo, null);
				break;
			}
		} catch (Exception ee) {
			PluginLogger.error("Get node system info failed with exception: " +
					ee.getMessage());
			externalEventHandler.handleEvent(null, ee);
		}

		return 0;
	}

}
