/*
 * Static builders for the HP SL IPMI requests sent by HpSLSrvCommandExecutor. Each fills a
 * five-byte data block: three prefix bytes copied from HP_SL_QUERY_CHASSIS or HP_SL_QUERY_BAY, one
 * register byte, and a final byte chosen so the last two sum to zero modulo 256. genCommand wraps
 * the block with HP_SL_NET_FN, HP_SL_CMD and zero LUNs. When the responder address is not 0x20,
 * commandSendMessage wraps the result again for targetChannelNum.
 */
package solsato;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.utils.ByteArrayUtil;
import ni.ipmilib.utils.IpmiPayloadRequest;

public class HpSLSrvIpmiPayloadRequest extends IpmiPayloadRequest 
{
	public static byte HP_SL_NET_FN = 0x06;
	public static byte HP_SL_CMD = 0x52;
	
	public static final byte[] HP_SL_QUERY_CHASSIS 		= { 0x09, 0x40, 0x03 };		
	public static final byte HP_SL_REG_CHASSIS_TYPE 	= 0x02;
	public static final byte HP_SL_REG_PWR_BAY1   		= 0x0A;
	public static final byte HP_SL_REG_PWR_BAY2   		= 0x0C;
	public static final byte HP_SL_REG_PWR_BAY3   		= 0x0E;
	public static final byte HP_SL_REG_PWR_BAY4   		= 0x10;
	/**
	 * Same register value as HP_SL_REG_PWR_BAY2.
	 */
	public static final byte HP_SL_REG_PWR_6500   		= 0x0C;
	public static final byte[] HP_SL_QUERY_BAY 			= { 0x09, 0x40, 0x01 };		
	public static final byte HP_SL_REG_LOCATION 		=  0x4C;
	
	public static IpmiPayloadRequest commandGetChassisType( byte rsAddr, 
			byte rqAddr,
			byte targetChannelNum ) 	
		throws PluginOperationFailedException
	{
		byte[] addData = new byte[5];
		ByteArrayUtil.copyByteArrayToArray(HP_SL_QUERY_CHASSIS, addData, 0);
		addData[3] = HP_SL_REG_CHASSIS_TYPE;
		// Makes addData[3] + addData[4] equal 0x100, which is zero in eight bits: register 0x02
		// gives 0xFE.
		addData[4] = (byte) (0x100 - addData[3]); 
		
		IpmiPayloadRequest ipmiPayloadReq = genCommand(
				rsAddr, 
				(byte) 0, // rsLUN
				HP_SL_NET_FN, 
				rqAddr, 
				(byte) 0, // rqLUN
				HP_SL_CMD,
				addData);

		// Other responder addresses are reached through a bridged Send Message wrapper on
		// targetChannelNum.
		boolean needsBridging = rsAddr != 0x20;
		if( needsBridging  ) {
			ipmiPayloadReq = commandSendMessage( 
					ipmiPayloadReq, 
					targetChannelNum);
		}
		return ipmiPayloadReq;
	}
	
	public static IpmiPayloadRequest commandGetBayLocation( byte rsAddr, 
			byte rqAddr,
			byte targetChannelNum ) 	
		throws PluginOperationFailedException
	{
		byte[] addData = new byte[5];
		ByteArrayUtil.copyByteArrayToArray(HP_SL_QUERY_BAY, addData, 0);
		addData[3] = HP_SL_REG_LOCATION;
		// Register 0x4C gives a trailing byte of 0xB4, since 0x4C + 0xB4 = 0x100.
		addData[4] = (byte) (0x100 - addData[3]); 
		
		IpmiPayloadRequest ipmiPayloadReq = genCommand(
				rsAddr, 
				(byte) 0, // rsLUN
				HP_SL_NET_FN, 
				rqAddr, 
				(byte) 0, // rqLUN
				HP_SL_CMD,
				addData);

		boolean needsBridging = rsAddr != 0x20;
		if( needsBridging  ) {
			ipmiPayloadReq = commandSendMessage( 
					ipmiPayloadReq, 
					targetChannelNum);
		}
		return ipmiPayloadReq;
	}
	
	public static IpmiPayloadRequest commandGetPowerByBayLocation (
			byte bayNumber,
			byte rsAddr, 
			byte rqAddr,
			byte targetChannelNum ) 	
		throws PluginOperationFailedException
	{
		byte[] addData = new byte[5];
		// Power reads use the chassis query prefix; only the register byte selects the bay.
		ByteArrayUtil.copyByteArrayToArray(HP_SL_QUERY_CHASSIS, addData, 0);
		// Bays 1 to 4 map to registers 0x0A, 0x0C, 0x0E and 0x10; any other number throws before a
		// request is built.
		switch( bayNumber )
		{
		case 1:
			addData[3] = HP_SL_REG_PWR_BAY1;
			break;
		case 2:
			addData[3] = HP_SL_REG_PWR_BAY2;
			break;
		case 3:
			addData[3] = HP_SL_REG_PWR_BAY3;
			break;
		case 4:
			addData[3] = HP_SL_REG_PWR_BAY4;
			break;
		default:
			throw new PluginOperationFailedException( "Illgeal bay number queried!" );
		}
		// E.g. bay 3 gives register 0x0E and trailing byte 0xF2.
		addData[4] = (byte) (0x100 - addData[3]); 

		IpmiPayloadRequest ipmiPayloadReq = genCommand(
				rsAddr, 
				(byte) 0, // rsLUN
				HP_SL_NET_FN, 
				rqAddr, 
				(byte) 0, // rqLUN
				HP_SL_CMD,
				addData);

		boolean needsBridging = rsAddr != 0x20;
		if( needsBridging  ) {
			ipmiPayloadReq = commandSendMessage( 
					ipmiPayloadReq, 
					targetChannelNum);
		}
		return ipmiPayloadReq;
	}
	
	public static IpmiPayloadRequest commandGetPower6500( byte rsAddr, 
			byte rqAddr,
			byte targetChannelNum ) 	
		throws PluginOperationFailedException
	{
		byte[] addData = new byte[5];
		ByteArrayUtil.copyByteArrayToArray(HP_SL_QUERY_CHASSIS, addData, 0);
		addData[3] = HP_SL_REG_PWR_6500;
		addData[4] = (byte) (0x100 - addData[3]);
		
		IpmiPayloadRequest ipmiPayloadReq = genCommand(
		rsAddr, 
		(byte) 0, // rsLUN
		HP_SL_NET_FN, 
		rqAddr, 
		(byte) 0, // rqLUN
		HP_SL_CMD,
		addData);

		boolean needsBridging = rsAddr != 0x20;
		if( needsBridging  ) {
			ipmiPayloadReq = commandSendMessage( 
			ipmiPayloadReq, 
			targetChannelNum);
		}
		return ipmiPayloadReq;
	}
}
