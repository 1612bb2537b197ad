/* Replacement for the ni.ipmilib IPMI library (not the real one): IPMI 1.5 LAN sessions over UDP. */
package ni.ipmilib;

import static java.nio.charset.StandardCharsets.US_ASCII;

import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.SensorConfig;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ni.ipmilib.utils.IpmiPayloadRequest;
import ni.ipmilib.utils.IpmiPayloadResponse;

public class AsyncIpmiInterfaceImpl implements AsyncIpmiInterface {
    private static final int STRAIGHT_PASSWORD = 4;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(job -> {
        Thread thread = new Thread(job, "ipmi");
        thread.setDaemon(true);
        return thread;
    });
    private DatagramSocket socket;
    private String address = "";
    private int timeout = 3;
    private String user = "";
    private String password = "";
    /** kept as given: IPMI 1.5 sessions negotiate no cipher suite */
    private int cipherSuite = -1;
    private byte privilege = 4;
    private int authType;
    private int sessionId;
    private int sessionSeq;
    private int rqSeq;
    private byte[] firmware = {0, 0};
    private int manufacturerId;
    private int productId;
    /** full sensor records of the SDR by sensor number, read at connect */
    private final Map<Integer, byte[]> records = new LinkedHashMap<>();
    private String[] product;

    public void init(String address, String port) throws PluginInitializationException {
        try {
            if (socket != null) {
                socket.close();
            }
            socket = new DatagramSocket();
            socket.connect(new InetSocketAddress(InetAddress.getByName(address), Integer.parseInt(port)));
            this.address = address;
        } catch (Exception e) {
            throw new PluginInitializationException("Cannot open IPMI to " + address + ":" + port + ": " + e);
        }
    }

    public void setTimeout(int seconds) {
        timeout = seconds;
    }

    public void setAuthenticationParams(String address, String user, String password, String key, boolean auto) {
        setAuthenticationParams(address, user, password, key, -1, auto);
    }

    public void setAuthenticationParams(String address, String user, String password, String key, int cipherSuite,
            boolean auto) {
        this.user = user;
        this.password = password;
        this.cipherSuite = cipherSuite;
    }

    public void setPrivilegeLevel(byte level) {
        privilege = level;
    }

    /** Runs the job on the library's thread and hands its result or its failure to the handler. */
    private void answer(NodeCommEventHandler nceh, Callable<Object> job) {
        executor.execute(() -> {
            Object result;
            try {
                result = job.call();
            } catch (Exception e) {
                nceh.handleEvent(null, e);
                return;
            }
            nceh.handleEvent(result, null);
        });
    }

    private byte[] receive() throws PluginCommunicationException {
        try {
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            socket.setSoTimeout(timeout * 1000);
            socket.receive(packet);
            return Arrays.copyOf(packet.getData(), packet.getLength());
        } catch (IOException e) {
            throw new PluginCommunicationException("No answer from BMC " + address + ": " + e);
        }
    }

    private void send(byte[] packet) throws PluginCommunicationException {
        try {
            socket.send(new DatagramPacket(packet, packet.length));
        } catch (IOException e) {
            throw new PluginCommunicationException("Cannot send to BMC " + address + ": " + e);
        }
    }

    /** Sends one request in the session (RMCP, IPMI 1.5 session header, message) and waits for its response. */
    private IpmiPayloadResponse request(IpmiPayloadRequest request) throws PluginCommunicationException {
        rqSeq = (rqSeq + 1) & 0x3F;
        byte[] message = request.message(rqSeq);
        ByteBuffer out = ByteBuffer.allocate(message.length + 30).order(ByteOrder.LITTLE_ENDIAN);
        out.put(new byte[] {6, 0, (byte) 0xFF, 7}).put((byte) authType);
        out.putInt(authType == 0 ? 0 : ++sessionSeq).putInt(sessionId);
        if (authType != 0) {
            out.put(Arrays.copyOf(password.getBytes(US_ASCII), 16));
        }
        out.put((byte) message.length).put(message);
        send(Arrays.copyOf(out.array(), out.position()));
        while (true) {
            byte[] in = receive();
            int at = in[4] == 0 ? 13 : 29;
            if (in.length > at + 8 && in[3] == 7 && (in[at + 5] & 0xFF) >> 2 == rqSeq) {
                return new IpmiPayloadResponse(in[at + 7] & 0xFF, Arrays.copyOfRange(in, at + 8, at + (in[at] & 0xFF)));
            }
        }
    }

    private byte[] call(int netFn, int cmd, byte[] data) throws Exception {
        IpmiPayloadResponse response = request(IpmiPayloadRequest.genCommand((byte) 0x20, (byte) 0, (byte) netFn,
                (byte) 0x81, (byte) 0, (byte) cmd, data));
        response.verifySuccessfulCompletion();
        return response.getAddData();
    }

    private byte[] call(int netFn, int cmd, int... data) throws Exception {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return call(netFn, cmd, bytes);
    }

    private static int le(byte[] bytes, int at, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = value << 8 | bytes[at + i] & 0xFF;
        }
        return value;
    }

    public void connect(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            authType = 0;
            sessionId = 0;
            byte[] challenge = call(6, 0x39, ByteBuffer.allocate(17).put((byte) STRAIGHT_PASSWORD)
                    .put(Arrays.copyOf(user.getBytes(US_ASCII), 16)).array());
            authType = STRAIGHT_PASSWORD;
            sessionId = le(challenge, 0, 4);
            byte[] session = call(6, 0x3A, ByteBuffer.allocate(22).put((byte) STRAIGHT_PASSWORD).put(privilege)
                    .put(challenge, 4, 16).put((byte) 1).array());
            sessionId = le(session, 1, 4);
            sessionSeq = le(session, 5, 4);
            call(6, 0x3B, privilege);

            byte[] id = call(6, 0x01);
            firmware = new byte[] {(byte) (id[2] & 0x7F), (byte) ((id[3] >> 4 & 0xF) * 10 + (id[3] & 0xF))};
            manufacturerId = le(id, 6, 3);
            productId = le(id, 9, 2);

            product = null;
            records.clear();
            byte[] reservation = call(0x0A, 0x22);
            for (int record = 0; record != 0xFFFF;) {
                byte[] sdr = call(0x0A, 0x23, reservation[0], reservation[1], record & 0xFF, record >> 8, 0, 0xFF);
                if (sdr.length > 50 && sdr[5] == 1) {
                    records.put(sdr[9] & 0xFF, Arrays.copyOfRange(sdr, 2, sdr.length));
                }
                record = le(sdr, 0, 2);
            }
            return true;
        });
    }

    public void disconnect(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            try {
                call(6, 0x3C, sessionId & 0xFF, sessionId >> 8 & 0xFF, sessionId >> 16 & 0xFF, sessionId >>> 24);
            } finally {
                authType = 0;
                socket.close();
            }
            return true;
        });
    }

    public void testIpmiPingReachable(InetAddress address, NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            send(new byte[] {6, 0, (byte) 0xFF, 6, 0, 0, 0x11, (byte) 0xBE, (byte) 0x80, 1, 0, 0});
            while (true) {
                byte[] in = receive();
                if (in.length >= 12 && in[3] == 6 && in[8] == 0x40) {
                    return true;
                }
            }
        });
    }

    public byte[] getFirmwareVersion() {
        return firmware;
    }

    public int getManufacturerId() {
        return manufacturerId;
    }

    public int getProductId() {
        return productId;
    }

    public void getMacAddress(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            byte[] mac = call(0x0C, 0x02, 1, 5, 0, 0);
            StringBuilder text = new StringBuilder();
            for (int i = 1; i <= 6; i++) {
                text.append(String.format(i > 1 ? ":%02x" : "%02x", mac[i]));
            }
            return text.toString();
        });
    }

    public void getSystemGuid(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            byte[] guid = call(6, 0x37);
            StringBuilder text = new StringBuilder();
            for (int i = 15; i >= 0; i--) {
                text.append(i == 11 || i == 9 || i == 7 || i == 5 ? "-" : "").append(String.format("%02x", guid[i]));
            }
            return text.toString();
        });
    }

    /** The product info area of the FRU: manufacturer, product name, part/model, version, serial, asset tag;
     * read once a session. */
    private String[] productInfo() throws Exception {
        if (product != null) {
            return product;
        }
        int size = le(call(0x0A, 0x10, 0), 0, 2);
        byte[] fru = new byte[size];
        for (int at = 0; at < size; at += 16) {
            byte[] chunk = call(0x0A, 0x11, 0, at & 0xFF, at >> 8, Math.min(16, size - at));
            System.arraycopy(chunk, 1, fru, at, chunk[0]);
        }
        String[] fields = new String[6];
        for (int i = 0, at = (fru[4] & 0xFF) * 8 + 3; i < 6; i++) {
            fields[i] = new String(fru, at + 1, fru[at] & 0x3F, US_ASCII);
            at += (fru[at] & 0x3F) + 1;
        }
        return product = fields;
    }

    public void getDeviceModel(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            String[] product = productInfo();
            return product[0] + " " + product[1];
        });
    }

    public void getProductSerialNumber(NodeCommEventHandler nceh) {
        answer(nceh, () -> productInfo()[4]);
    }

    public void getFruProductAssetTag(NodeCommEventHandler nceh) {
        answer(nceh, () -> productInfo()[5]);
    }

    /** y = (M * x + B * 10^Bexp) * 10^Rexp, with the factors of the full sensor record */
    private static double convert(byte[] record, int raw) {
        int m = (record[24] & 0xFF | (record[25] & 0xC0) << 2) << 22 >> 22;
        int b = (record[26] & 0xFF | (record[27] & 0xC0) << 2) << 22 >> 22;
        double y = (m * raw + b * Math.pow(10, record[29] << 28 >> 28)) * Math.pow(10, record[29] >> 4);
        return Math.round(y * 1000) / 1000.0;
    }

    private static SensorConfig describe(byte[] record) {
        SensorConfig sensor = new SensorConfig();
        sensor.number = record[7] & 0xFF;
        sensor.entityId = record[8] & 0xFF;
        sensor.sensorType = record[12] & 0xFF;
        int unit = record[21] & 0xFF;
        sensor.unit = unit == 1 ? "degrees C" : unit == 4 ? "Volts" : unit == 17 ? "CFM" : unit == 18 ? "RPM"
                : "unit " + unit;
        sensor.name = new String(record, 48, record[47] & 0x1F, US_ASCII);
        if ((record[18] & 0x02) != 0) {
            sensor.lowerCritical = convert(record, record[40] & 0xFF);
        }
        if ((record[18] & 0x10) != 0) {
            sensor.upperCritical = convert(record, record[37] & 0xFF);
        }
        return sensor;
    }

    /** The sensors of the given kind, each with its reading and threshold state when read. */
    private List<SensorConfig> sensors(NodeCapabilityType type, boolean read) throws Exception {
        List<SensorConfig> sensors = new ArrayList<>();
        for (byte[] record : records.values()) {
            SensorConfig sensor = describe(record);
            if (is(type, sensor)) {
                if (read) {
                    byte[] reading = call(0x04, 0x2D, sensor.number);
                    sensor.reading = convert(record, reading[0] & 0xFF);
                    sensor.state = (reading[2] & 0x10) != 0 ? "upper critical"
                            : (reading[2] & 0x02) != 0 ? "lower critical" : "ok";
                }
                sensors.add(sensor);
            }
        }
        return sensors;
    }

    private static boolean is(NodeCapabilityType type, SensorConfig sensor) {
        switch (type) {
        case THERMAL:
            return sensor.sensorType == 1 && sensor.entityId == 0x40;
        case OUTLET_THERMAL:
            return sensor.sensorType == 1 && sensor.name.contains("Outlet");
        case AIRFLOW:
            return sensor.unit.equals("CFM");
        case MONITORING_TEMP_HEALTH_SENSOR:
            return sensor.sensorType == 1;
        case FAN_SPEED_MONITORING:
            return sensor.sensorType == 4;
        default:
            return true;
        }
    }

    public SensorConfig[] getSensorConfigList(String pluginName, String model, int manufacturerId, int productId) {
        return records.values().stream().map(AsyncIpmiInterfaceImpl::describe).toArray(SensorConfig[]::new);
    }

    public boolean isSensorExisting(NodeCapabilityType type, SensorConfig[] configList) {
        return Arrays.stream(configList).anyMatch(sensor -> is(type, sensor));
    }

    public boolean isSensorExisting(NodeCapabilityType type) {
        return isSensorExisting(type, getSensorConfigList(null, null, manufacturerId, productId));
    }

    public boolean initTempHealthMonitor() {
        return isSensorExisting(NodeCapabilityType.MONITORING_TEMP_HEALTH_SENSOR);
    }

    public boolean initFanFailureMonitor() {
        return isSensorExisting(NodeCapabilityType.FAN_SPEED_MONITORING);
    }

    public boolean initComponentHealthMonitor(String model) {
        return !records.isEmpty();
    }

    public void getNodeCapabilities(NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            NodeCapabilities caps = new NodeCapabilities();
            for (NodeCapabilityType type : new NodeCapabilityType[] {NodeCapabilityType.OUTLET_THERMAL,
                    NodeCapabilityType.AIRFLOW}) {
                if (isSensorExisting(type)) {
                    caps.addCapability(type);
                }
            }
            return caps;
        });
    }

    public void getMeasurement(NodeCapabilityType type, NodeCommEventHandler nceh) {
        answer(nceh, () -> {
            switch (type) {
            case MONITORING_SYSTEM_ON_STATUS:
                return (call(0x00, 0x01)[0] & 1) != 0 ? SystemOnStatusData.ON : SystemOnStatusData.OFF;
            case INSTANT_POWER:
                InstantaneousPowerData power = new InstantaneousPowerData();
                power.data = le(call(0x2C, 0x02, 0xDC, 1, 0, 0), 1, 2);
                return power;
            case THERMAL:
            case OUTLET_THERMAL:
            case AIRFLOW:
                for (SensorConfig sensor : sensors(type, true)) {
                    return sensor.reading;
                }
                throw new PluginOperationFailedException("The node has no " + type + " sensor");
            case MONITORING_SENSOR:
                Map<String, Double> readings = new LinkedHashMap<>();
                for (SensorConfig sensor : sensors(type, true)) {
                    readings.put(sensor.name, sensor.reading);
                }
                return readings;
            case MONITORING_TEMP_HEALTH_SENSOR:
                Map<String, String> states = new LinkedHashMap<>();
                for (SensorConfig sensor : sensors(type, true)) {
                    states.put(sensor.name, sensor.state);
                }
                return states;
            case FAN_SPEED_MONITORING:
                List<String> failed = new ArrayList<>();
                for (SensorConfig sensor : sensors(type, true)) {
                    if (!sensor.state.equals("ok")) {
                        failed.add(sensor.name);
                    }
                }
                return failed;
            default:
                throw new PluginUnsupportedOperationException("No measurement of " + type);
            }
        });
    }

    public void getSDRData(NodeCommEventHandler nceh) {
        answer(nceh, () -> sensors(NodeCapabilityType.MONITORING_SENSOR, true).toArray(new SensorConfig[0]));
    }

    /** "ok" while every sensor is within its thresholds, else "critical". */
    public void getGenericHealthData(NodeCommEventHandler nceh) {
        answer(nceh, () -> sensors(NodeCapabilityType.MONITORING_SENSOR, true).stream()
                .allMatch(sensor -> sensor.state.equals("ok")) ? "ok" : "critical");
    }

    public void setNodePowerOnOffStatus(SystemOnStatusData status, boolean isGraceful, NodeCommEventHandler nceh) {
        answer(nceh, () -> call(0x00, 0x02, status == SystemOnStatusData.ON ? 1 : isGraceful ? 5 : 0) != null);
    }

    /** Chassis Control: 0 off, 1 on, 2 cycle, 3 hard reset (the option's order), 5 soft off. */
    public void executeNodePowerControl(PowerControlOption option, NodeCommEventHandler nceh) {
        answer(nceh, () -> call(0x00, 0x02, option == PowerControlOption.SOFT_OFF ? 5 : option.ordinal()) != null);
    }

    public void sendRequestGetResponse(IpmiPayloadRequest request, NodeCommEventHandler nceh) {
        answer(nceh, () -> request(request));
    }
}
