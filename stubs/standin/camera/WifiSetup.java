// Stand-in for a reset camera's Wi-Fi setup (over BLE, through its own AP, from a QR code it is shown): not a real device.
package standin.camera;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.ble.BleAir;

/**
 * A camera reset to its factory state (factoryReset: user admin with no password, no Wi-Fi, so out
 * of reach; unbound) is given the Wi-Fi network to join in one of three ways:
 * - over BLE, where it advertises as "ZWBLE_<DID>": frames [0xA5, cmd 1, key, length, payload, 8-bit
 *   sum of cmd..payload] written to 181c/2a8a bring the Base64 SSID (key 1), the Base64 password
 *   (key 2) and the UTC offset in minutes (key 3, signed 16-bit big-endian); each is answered on 2a90
 *   with [0xA5, cmd, key, 1, error, sum]: error 0 taken, 1 unreadable; the offset makes it join, and
 *   its error is 1 when that network is not in reach;
 * - through its own AP, while the phone is on it (phoneOnAp): command 701 {mac, random, ssid,
 *   password: Base64 of "random:password"} with the random 700 reports;
 * - shown a QR code "S=<Base64 SSID>&P=<Base64 password>&T=<offset>&K=<code>&A=<IPv4 hex, last byte
 *   first>+<UDP port hex, low byte first>": it joins and sends "K=<code>&DID=<DID>" to that port.
 * It joins only a network in reach (705's aplist); then it is online and 700 reports the SSID.
 */
public final class WifiSetup {
    static final UUID SERVICE = UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00002a8a-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00002a90-0000-1000-8000-00805f9b34fb");
    private static final Map<StandInCamera, WifiSetup> setups = new HashMap<>();

    private final StandInCamera camera;
    private volatile String ssid, password;
    private volatile Integer zone;
    private boolean phoneOnAp;

    private WifiSetup(StandInCamera camera) {
        this.camera = camera;
    }

    static synchronized WifiSetup of(StandInCamera camera) {
        WifiSetup s = setups.get(camera);
        if (s == null) {
            setups.put(camera, s = new WifiSetup(camera));
        }
        return s;
    }

    /** Presses the camera's reset button: factory settings, off the network, advertising over BLE. */
    public static WifiSetup factoryReset(String did) throws Exception {
        StandInCamera cam = StandInCamera.find(did);
        WifiSetup s = of(cam);
        s.ssid = s.password = null;
        s.zone = null;
        s.phoneOnAp = false;
        cam.password = "";
        cam.state.get(700).put("ssid", "");
        cam.paths.put("/System/DeviceBindConfig", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceBindConfig>"
                + "<SCodeValid>false</SCodeValid><SCode></SCode></DeviceBindConfig>");
        cam.setOnline(false);
        BleAir.add(s.new Ble());
        return s;
    }

    public String ssid() {
        return ssid;
    }

    public String password() {
        return password;
    }

    public Integer timeZone() {
        return zone;
    }

    /** The phone joins (true) or leaves the camera's own AP: only through it is an unjoined camera in reach. */
    public synchronized void phoneOnAp(boolean on) {
        phoneOnAp = on;
        camera.setOnline(on || ssid != null);
    }

    private synchronized boolean join(String ssid, String password, Integer zone) throws Exception {
        JSONArray aps = camera.state.get(705).optJSONArray("aplist");
        boolean inReach = false;
        for (int i = 0; aps != null && i < aps.length(); i++) {
            inReach |= aps.getJSONObject(i).optString("ssid").equals(ssid);
        }
        if (!inReach || password == null) {
            return false;
        }
        this.ssid = ssid;
        this.password = password;
        this.zone = zone;
        camera.state.get(700).put("ssid", ssid);
        BleAir.remove(camera.mac);
        camera.setOnline(true);
        return true;
    }

    private static String base64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Command 701 through the camera's AP. */
    JSONObject setWifi(JSONObject req) throws Exception {
        String random = camera.state.get(700).optString("random");
        String pair = base64(req.optString("password"));
        boolean ok = req.optString("random").equals(random) && pair != null && pair.startsWith(random + ":")
                && join(req.optString("ssid"), pair.substring(random.length() + 1), zone);
        return new JSONObject().put("result", ok ? "ok" : "fail");
    }

    /** The camera reads the QR code shown to it; false when it can't use it. */
    public boolean showQr(String text) throws Exception {
        Map<String, String> f = new HashMap<>();
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                f.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        String[] to = f.getOrDefault("A", "").split("\\+");
        if (to.length != 2 || to[0].length() != 8 || to[1].length() != 4 || !f.containsKey("K")
                || !join(base64(f.getOrDefault("S", "")), base64(f.getOrDefault("P", "")), Integer.valueOf(f.getOrDefault("T", "0")))) {
            return false;
        }
        byte[] ip = new byte[4];
        for (int i = 0; i < 4; i++) {
            ip[3 - i] = (byte) Integer.parseInt(to[0].substring(2 * i, 2 * i + 2), 16);
        }
        int port = Integer.parseInt(to[1].substring(0, 2), 16) | Integer.parseInt(to[1].substring(2), 16) << 8;
        byte[] reply = ("K=" + f.get("K") + "&DID=" + camera.did + "\0").getBytes(StandardCharsets.US_ASCII);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(reply, reply.length, InetAddress.getByAddress(ip), port));
        }
        return true;
    }

    /** The camera's BLE side while it is not on a network. */
    private final class Ble implements BleAir.Peripheral {
        private final ByteArrayOutputStream in = new ByteArrayOutputStream();
        private String bleSsid, blePassword;

        @Override
        public String name() {
            return "ZWBLE_" + camera.did;
        }

        @Override
        public String mac() {
            return camera.mac;
        }

        @Override
        public synchronized void onWrite(UUID service, UUID characteristic, byte[] value, BleAir.Link link) {
            if (!SERVICE.equals(service) || !WRITE.equals(characteristic)) {
                return;
            }
            in.write(value, 0, value.length);
            byte[] b = in.toByteArray();
            int i = 0;
            while (i < b.length && (b[i] & 0xFF) != 0xA5) {
                i++;
            }
            while (i + 4 <= b.length && i + 5 + (b[i + 3] & 0xFF) <= b.length) {
                int len = b[i + 3] & 0xFF;
                if (sum(b, i + 1, i + 4 + len) == b[i + 4 + len]) {
                    int error = take(b[i + 2], java.util.Arrays.copyOfRange(b, i + 4, i + 4 + len));
                    byte[] answer = {(byte) 0xA5, b[i + 1], b[i + 2], 1, (byte) error, 0};
                    answer[5] = sum(answer, 1, 5);
                    link.notify(SERVICE, NOTIFY, answer);
                }
                i += 5 + len;
            }
            in.reset();
            in.write(b, i, b.length - i);
        }

        /** 0 when the value is taken, 1 when it can't be read. */
        private int take(int key, byte[] payload) {
            String text = base64(new String(payload, StandardCharsets.US_ASCII));
            if (key == 1 && text != null) {
                bleSsid = text;
            } else if (key == 2 && text != null) {
                blePassword = text;
            } else if (key == 3 && payload.length == 2) {
                try {
                    return join(bleSsid, blePassword, (int) (short) ((payload[0] & 0xFF) << 8 | payload[1] & 0xFF)) ? 0 : 1;
                } catch (Exception e) {
                    return 1;
                }
            } else {
                return 1;
            }
            return 0;
        }
    }

    private static byte sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i];
        }
        return (byte) s;
    }
}
