/* Replacement for the ni.ipmilib IPMI library (not the real one): the members SolsaTo calls. */
package ni.ipmilib.utils;

public class ByteArrayUtil {
    public static void copyByteArrayToArray(byte[] source, byte[] target, int offset) {
        System.arraycopy(source, 0, target, offset, source.length);
    }

    public static int int2FromByteArrayLsbFirst(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }
}
