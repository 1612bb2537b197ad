/* Plain stand-in for a server's BMC (a device, not a real one): answers over UDP the IPMI 1.5 LAN requests of
 * ni.ipmilib from one device file, which it reads again when the file changes; power state changes with control. */
package standin;

import static java.nio.charset.StandardCharsets.US_ASCII;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import solsato.SolsaToImpl;

public class BmcStandIn {
    private Properties device;
    private String file;
    private long loaded;
    private boolean powerOn;
    private final Map<Integer, String> challenges = new HashMap<>();
    /** session id -> user, maximum privilege, privilege */
    private final Map<Integer, Object[]> sessions = new HashMap<>();
    private final Random random = new Random();

    /** Listens on the device's address at port SolsaToImpl.RMCP_PORT. */
    public static void start(Properties device) throws IOException {
        BmcStandIn bmc = new BmcStandIn();
        bmc.device = device;
        bmc.file = device.getProperty("file");
        bmc.powerOn = device.getProperty("power", "on").equals("on");
        DatagramSocket socket = new DatagramSocket(new InetSocketAddress(device.getProperty("address"),
                Integer.parseInt(SolsaToImpl.RMCP_PORT)));
        Thread thread = new Thread(() -> {
            while (true) {
                try {
                    DatagramPacket packet = new DatagramPacket(new byte[512], 512);
                    socket.receive(packet);
                    byte[] reply = bmc.answer(Arrays.copyOf(packet.getData(), packet.getLength()));
                    if (reply != null) {
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (Exception e) {
                    System.err.println("BMC " + device.getProperty("address") + " dropped a request: " + e);
                }
            }
        }, "bmc " + device.getProperty("address"));
        thread.setDaemon(true);
        thread.start();
    }

    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }

    static byte[] le(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) (value >> 8 * i);
        }
        return bytes;
    }

    static int le(byte[] bytes, int at, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | bytes[at + i] & 0xFF;
        }
        return value;
    }

    static byte[] hex(String text) {
        text = text.replaceAll("[^0-9a-fA-F]", "");
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    static int checksum(byte[] bytes, int from, int to) {
        int sum = 0;
        for (int i = from; i < to; i++) {
            sum += bytes[i];
        }
        return -sum;
    }

    private String get(String key) {
        return device.getProperty(key);
    }

    private byte[] password(String user) {
        return Arrays.copyOf(get("user." + user).getBytes(US_ASCII), 16);
    }

    synchronized byte[] answer(byte[] in) throws IOException {
        if (file != null && new File(file).lastModified() != loaded) {
            loaded = new File(file).lastModified();
            try (Reader reader = new FileReader(file)) {
                device = new Properties();
                device.load(reader);
            }
        }
        if (in[3] == 6) {
            return in[8] == (byte) 0x80 ? join(Arrays.copyOf(in, 8), bytes(0x40, in[9], 0, 16, 0, 0, 0x11, 0xBE),
                    new byte[4], bytes(0x81), new byte[7]) : null;
        }
        int at = in[4] == 0 ? 13 : 29;
        int session = le(in, 9, 4);
        // Every non-zero authentication type is checked by comparing the auth code with the user's
        // password padded to 16 bytes, which is IPMI 1.5 straight-password authentication. A real
        // BMC would compare an MD2 or MD5 hash when those types are used. A real BMC also checks
        // the session sequence number, which is never read here.
        byte[] authCode = Arrays.copyOfRange(in, 13, 29);
        int netFn = (in[at + 2] & 0xFF) >> 2;
        int cmd = in[at + 6] & 0xFF;
        byte[] data = Arrays.copyOfRange(in, at + 7, at + (in[at] & 0xFF));
        Object[] state = sessions.get(session);
        byte[] rsp;
        if (netFn == 6 && cmd == 0x39) {
            rsp = challenge(data);
        } else if (netFn == 6 && cmd == 0x3A && challenges.containsKey(session)
                && Arrays.equals(authCode, password(challenges.get(session)))) {
            rsp = activate(challenges.remove(session), data);
        } else if (state != null && Arrays.equals(authCode, password((String) state[0]))) {
            rsp = command(state, session, netFn << 8 | cmd, data);
        } else {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(in, 0, at);
        byte[] message = join(bytes(in[at + 4], (netFn + 1) << 2 | in[at + 5] & 3, 0, in[at + 1], in[at + 5], cmd), rsp,
                new byte[1]);
        message[2] = (byte) checksum(message, 0, 2);
        message[message.length - 1] = (byte) checksum(message, 3, message.length - 1);
        out.write(message.length);
        out.writeBytes(message);
        return out.toByteArray();
    }

    private byte[] challenge(byte[] data) {
        String user = new String(data, 1, 16, US_ASCII).replace("\0", "");
        if (get("user." + user) == null) {
            return bytes(0x81);
        }
        int temporary = random.nextInt();
        challenges.put(temporary, user);
        byte[] challenge = new byte[16];
        random.nextBytes(challenge);
        return join(bytes(0), le(temporary, 4), challenge);
    }

    private byte[] activate(String user, byte[] data) {
        if (data[1] > Integer.parseInt(device.getProperty("privilege." + user, "4"))) {
            return bytes(0x86);
        }
        int session = random.nextInt();
        sessions.put(session, new Object[] {user, (int) data[1], 2});
        // The reply always names straight-password authentication and an initial inbound sequence
        // number of 1, whatever the request asked for. A real BMC answers with the authentication
        // type negotiated for the session.
        return join(bytes(0, 4), le(session, 4), le(1, 4), bytes(data[1]));
    }

    /** The answer to one request of an active session: the completion code, then the data. */
    private byte[] command(Object[] state, int session, int command, byte[] d) {
        switch (command) {
        case 0x063B:
            if (d[0] > (int) state[1]) {
                return bytes(0x81);
            }
            state[2] = (int) d[0];
            return bytes(0, d[0]);
        case 0x063C:
            sessions.remove(session);
            return bytes(0);
        case 0x0601:
            String[] firmware = get("firmware").split("\\.");
            return join(bytes(0, 0x20, 1, Integer.parseInt(firmware[0]), Integer.parseInt(firmware[1], 16), 0x51, 0xBF),
                    le(Integer.decode(get("manufacturerId")), 3), le(Integer.decode(get("productId")), 2));
        case 0x0637:
            byte[] guid = hex(get("guid"));
            for (int i = 0; i < 8; i++) {
                byte b = guid[i];
                guid[i] = guid[15 - i];
                guid[15 - i] = b;
            }
            return join(bytes(0), guid);
        case 0x0652:
            String register = get(String.format("hp.reg.%02X", d[3]));
            return register == null ? bytes(0x83) : join(bytes(0), Arrays.copyOf(hex(register), d[2]));
        case 0x0659:
            String parameter = get(String.format("param.%02X.%d", d[1], d[2]));
            return parameter == null ? bytes(0x80) : join(bytes(0), hex(parameter));
        case 0x0C02:
            return join(bytes(0, 0x11), hex(get("mac")));
        case 0x0A10:
            return join(bytes(0), le(fru().length, 2), bytes(0));
        case 0x0A11:
            byte[] fru = fru();
            int offset = le(d, 1, 2);
            int count = Math.min(d[3], fru.length - offset);
            return join(bytes(0, count), Arrays.copyOfRange(fru, offset, offset + count));
        case 0x0A22:
            // The reservation ID is always 1 and is never cancelled. A real BMC hands out a new
            // reservation for each Reserve SDR Repository request and cancels it when the
            // repository changes.
            return bytes(0, 1, 0);
        case 0x0A23:
            int record = le(d, 2, 2);
            String sensor = get("sensor." + (record + 1));
            if (sensor == null) {
                return bytes(0xCB);
            }
            return join(bytes(0), le(get("sensor." + (record + 2)) != null ? record + 1 : 0xFFFF, 2),
                    sensorRecord(record, sensor.split(",")));
        case 0x042D:
            String[] s = get("sensor." + d[0]).split(",");
            double value = Double.parseDouble(s[6]);
            int thresholds = (s.length > 7 && !s[7].isEmpty() && value <= Double.parseDouble(s[7]) ? 0x02 : 0)
                    | (s.length > 8 && value >= Double.parseDouble(s[8]) ? 0x10 : 0);
            return bytes(0, raw(s, s[6]), 0xC0, thresholds);
        case 0x0001:
            return bytes(0, powerOn ? 1 : 0, 0, 0);
        case 0x0002:
            if ((int) state[2] < 3) {
                return bytes(0xD4);
            }
            // Power cycle turns the power on at once, with no off period. Soft shutdown cuts the
            // power at once. A real BMC passes through the off state for a cycle and asks the
            // operating system to shut down for a soft shutdown.
            powerOn = d[0] == 0 || d[0] == 5 ? false : d[0] == 1 || d[0] == 2 || powerOn;
            return bytes(0);
        case 0x2C02:
            if (get("dcmi.power") == null) {
                return bytes(0xC1);
            }
            int watts = powerOn ? Integer.parseInt(get("dcmi.power")) : 0;
            // The current, minimum, maximum and average readings all give the same configured
            // wattage, and the sampling period is always 1000. A real DCMI power reading keeps
            // these statistics over time.
            return join(bytes(0, 0xDC), le(watts, 2), le(watts, 2), le(watts, 2), le(watts, 2),
                    le(System.currentTimeMillis() / 1000, 4), le(1000, 4), bytes(0x40));
        default:
            return bytes(0xC1);
        }
    }

    /** sensor.N = name,type,entity,unit,M,Rexp,value,lower critical,upper critical: value = M * raw * 10^Rexp */
    private static int raw(String[] sensor, String value) {
        return (int) Math.round(Double.parseDouble(value) / Integer.decode(sensor[4])
                / Math.pow(10, Integer.parseInt(sensor[5])));
    }

    private byte[] sensorRecord(int record, String[] s) {
        byte[] name = s[0].getBytes(US_ASCII);
        byte[] r = new byte[48 + name.length];
        r[0] = (byte) record;
        r[2] = 0x51;
        r[3] = 1;
        r[4] = (byte) (r.length - 5);
        r[5] = 0x20;
        r[7] = (byte) (record + 1);
        r[8] = (byte) (int) Integer.decode(s[2]);
        r[9] = 1;
        r[12] = (byte) (int) Integer.decode(s[1]);
        r[13] = 1;
        r[21] = (byte) (int) Integer.decode(s[3]);
        int m = Integer.decode(s[4]);
        r[24] = (byte) m;
        r[25] = (byte) (m >> 2 & 0xC0);
        r[29] = (byte) (Integer.parseInt(s[5]) << 4);
        if (s.length > 7 && !s[7].isEmpty()) {
            r[18] |= 0x02;
            r[40] = (byte) raw(s, s[7]);
        }
        if (s.length > 8) {
            r[18] |= 0x10;
            r[37] = (byte) raw(s, s[8]);
        }
        r[47] = (byte) (0xC0 | name.length);
        System.arraycopy(name, 0, r, 48, name.length);
        return r;
    }

    /** FRU data: common header, then the product info area of the fru.* fields. */
    private byte[] fru() {
        ByteArrayOutputStream area = new ByteArrayOutputStream();
        area.writeBytes(bytes(1, 0, 0));
        for (String field : new String[] {"manufacturer", "product", "part", "version", "serial", "assetTag"}) {
            byte[] text = device.getProperty("fru." + field, "").getBytes(US_ASCII);
            area.write(0xC0 | text.length);
            area.writeBytes(text);
        }
        area.write(0xC1);
        while (area.size() % 8 != 7) {
            area.write(0);
        }
        area.write(0);
        byte[] product = area.toByteArray();
        product[1] = (byte) (product.length / 8);
        product[product.length - 1] = (byte) checksum(product, 0, product.length - 1);
        return join(bytes(1, 0, 0, 0, 1, 0, 0, 0xFE), product);
    }
}
