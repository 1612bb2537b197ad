/* Replacement for the ni.ipmilib IPMI library (not the real one): the members SolsaTo calls. */
package ni.ipmilib.utils;

import java.io.ByteArrayOutputStream;

/** One IPMB-style request message. */
public class IpmiPayloadRequest {
    byte rsAddr;
    byte rsLun;
    byte netFn;
    byte rqAddr;
    byte rqLun;
    byte cmd;
    byte[] data;

    public static IpmiPayloadRequest genCommand(byte rsAddr, byte rsLun, byte netFn, byte rqAddr, byte rqLun, byte cmd,
            byte[] data) {
        IpmiPayloadRequest request = new IpmiPayloadRequest();
        request.rsAddr = rsAddr;
        request.rsLun = rsLun;
        request.netFn = netFn;
        request.rqAddr = rqAddr;
        request.rqLun = rqLun;
        request.cmd = cmd;
        request.data = data;
        return request;
    }

    /** Wraps the request in a Send Message (App 0x34) to the BMC, bridged to the given channel. */
    public static IpmiPayloadRequest commandSendMessage(IpmiPayloadRequest request, byte channel) {
        byte[] inner = request.message(0);
        byte[] data = new byte[inner.length + 1];
        data[0] = (byte) (channel | 0x40);
        System.arraycopy(inner, 0, data, 1, inner.length);
        return genCommand((byte) 0x20, (byte) 0, (byte) 0x06, (byte) 0x81, (byte) 0, (byte) 0x34, data);
    }

    /** rsAddr, netFn/LUN, checksum, rqAddr, rqSeq/LUN, cmd, data, checksum */
    public byte[] message(int rqSeq) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(rsAddr);
        out.write(netFn << 2 | rsLun);
        out.write(-(rsAddr + (netFn << 2 | rsLun)));
        out.write(rqAddr);
        out.write(rqSeq << 2 | rqLun);
        out.write(cmd);
        out.writeBytes(data);
        out.write(checksum(out.toByteArray(), 3));
        return out.toByteArray();
    }

    /** The byte that makes the bytes from offset on sum to zero. */
    public static int checksum(byte[] bytes, int offset) {
        int sum = 0;
        for (int i = offset; i < bytes.length; i++) {
            sum += bytes[i];
        }
        return -sum & 0xFF;
    }
}
