/*
 * Builds HP SL IPMI requests through HpSLSrvIpmiPayloadRequest and sends each one on an
 * AsyncIpmiInterface, and the reply is delivered asynchronously to the given NodeCommEventHandler.
 * The responder, requester and channel fields are shared by all requests. So setRsAddr and
 * setTargetChannelNum must be called before the get methods whose requests they should affect.
 * parseResult checks and decodes the reply data of a power query.
 */
package solsato;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.AsyncIpmiInterface;
import ni.ipmilib.AsyncIpmiInterfaceImpl;
import ni.ipmilib.utils.ByteArrayUtil;
import ni.ipmilib.utils.IpmiPayloadRequest;

public class HpSLSrvCommandExecutor
{
	/**
	 * Any value other than 0x20 makes the payload builders bridge the request to targetChannelNum.
	 */
	private byte rsAddr = 0x20;
	private byte rqAddr = (byte)0x81;
	private byte targetChannelNum = 0;
	AsyncIpmiInterface ipmi;
	private String ip;
	
	public HpSLSrvCommandExecutor() {
		ipmi = new AsyncIpmiInterfaceImpl();
	}
	
	public HpSLSrvCommandExecutor(AsyncIpmiInterface ipmiInterface) {
		ipmi = ipmiInterface;
	}
	
	public String getIPAddress() {
		return this.ip;
	}
	
	public void setIPAddress(String ip) {
		this.ip = ip;
	}
	
	public void getChassisType(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginOperationFailedException
	{
		if( nceh == null )
			throw new PluginIllegalArgumentException( "The parameter is illegal!" );
		
		IpmiPayloadRequest ipmiPayloadReq = 
			HpSLSrvIpmiPayloadRequest.commandGetChassisType(rsAddr, rqAddr, targetChannelNum);
		ipmi.sendRequestGetResponse(ipmiPayloadReq, nceh);
	}
	
	public void getBayLocation(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginOperationFailedException
	{
		if( nceh == null )
			throw new PluginIllegalArgumentException( "The parameter is illegal!" );
		
		IpmiPayloadRequest ipmiPayloadReq = 
			HpSLSrvIpmiPayloadRequest.commandGetBayLocation(rsAddr, rqAddr, targetChannelNum);
		ipmi.sendRequestGetResponse(ipmiPayloadReq, nceh);
	}
	
	public void getBayPowerReading(byte bayNumber, NodeCommEventHandler nceh) 
				throws PluginIllegalArgumentException, PluginOperationFailedException
	{
		// Bytes are signed, so zero and values above 127 are rejected here; values above 4 fail
		// later in commandGetPowerByBayLocation.
		if( nceh == null || bayNumber <= 0 )
			throw new PluginIllegalArgumentException( "The parameter is illegal!" );
		
		IpmiPayloadRequest ipmiPayloadReq = 
			HpSLSrvIpmiPayloadRequest.commandGetPowerByBayLocation(bayNumber, rsAddr, rqAddr, targetChannelNum);
		ipmi.sendRequestGetResponse(ipmiPayloadReq, nceh);
	}
	
	public void get6500PowerReading(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginOperationFailedException 
	{
		if( nceh == null )
			throw new PluginIllegalArgumentException( "The parameter is illegal!" );
	
		IpmiPayloadRequest ipmiPayloadReq = 
			HpSLSrvIpmiPayloadRequest.commandGetPower6500( rsAddr, rqAddr, targetChannelNum );
		ipmi.sendRequestGetResponse( ipmiPayloadReq, nceh );
	}
	
	public AsyncIpmiInterface getIpmiInstance()
	{
		return ipmi;
	}
	
	public void setRsAddr( byte rsAddr ) {
		this.rsAddr = rsAddr;
		// Also forces the requester address to 0x20; rqAddr is not set back to 0x81 if rsAddr
		// later returns to 0x20.
		if( this.rsAddr != 0x20 )
			rqAddr = 0x20;	
	}
	
	public void setTargetChannelNum( byte targetChannelNum ) {
		this.targetChannelNum = targetChannelNum;
	}
	
	public static int parseResult( byte[] data ) 
			throws PluginOperationFailedException
	{
		if( data == null )
			return -1;
		// The signed bytes are added up, and masking the total to 8 bits gives the same result as
		// an unsigned sum modulo 256. A valid reply sums to zero, e.g. {0x10, 0x01, 0xEF} gives 16
		// + 1 - 17 = 0.
		int sum = 0;
		for( int i = 0; i < data.length; ++i )
			sum += data[i];
		sum = sum & 0xFF;
		
		if( sum != 0 )
			throw new PluginOperationFailedException( "Invalid checksum for response data!" );
		
		return ByteArrayUtil.int2FromByteArrayLsbFirst(data, 0);
	}

	
}
