// Stand-in for the bleLibrary native library behind com.velleno.blelibrary.nativeClass.BleNative: not the real library.
package standin.natives;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Frames the Wi-Fi settings for the camera's BLE characteristic and reads the camera's answers.
 * A frame is [0xA5, cmd, key, length, payload..., 8-bit sum of cmd..payload]; a request is cut into
 * pieces of at most 20 bytes, which the C side hands to BleNative.onSendData, and an answer's
 * payload starts with its error code: the C side reports each answer through
 * BleNative.onRecvBLEData(cmd, key, error). The sessions are keyed by the BleNative object.
 */
public final class BleStandIn {
    static final int CMD_SET_INFO = 1;
    static final int KEY_WIFI_SSID = 1;
    static final int KEY_WIFI_PWD = 2;
    static final int KEY_TIMEZONE = 3;
    private static final int MTU_PAYLOAD = 20;

    /** Per BleNative: whether initCallback ran, and the bytes of an answer received so far. */
    private static final Map<Object, ByteArrayOutputStream> sessions = new WeakHashMap<>();

    static synchronized int init(Object b) {
        sessions.remove(b);
        return 0;
    }

    static synchronized void initCallback(Object b) {
        sessions.put(b, new ByteArrayOutputStream());
    }

    static synchronized int unInit(Object b) {
        return sessions.remove(b) != null ? 0 : -1;
    }

    /** Whether the camera has 5 GHz Wi-Fi: this frame set has no such query, so 0 (unknown). */
    static int ble5GInfo(Object b) {
        return 0;
    }

    /** The stand-in library's version number. */
    static int version(Object b, byte[] value) {
        return 1;
    }

    static byte[][] setWifiSsid(Object b, String ssid) {
        return request(b, KEY_WIFI_SSID, ssid == null ? null : ssid.getBytes(StandardCharsets.UTF_8));
    }

    static byte[][] setWifiPassword(Object b, String pwd) {
        return request(b, KEY_WIFI_PWD, pwd == null ? null : pwd.getBytes(StandardCharsets.UTF_8));
    }

    /** The offset from UTC in minutes, as a signed 16-bit big-endian number. */
    static byte[][] setTimeZone(Object b, int minutes) {
        return request(b, KEY_TIMEZONE, new byte[] {(byte) (minutes >> 8), (byte) minutes});
    }

    /** The pieces of the request frame, or null when the session isn't set up or the value is too long. */
    private static byte[][] request(Object b, int key, byte[] payload) {
        synchronized (BleStandIn.class) {
            if (payload == null || payload.length > 255 || !sessions.containsKey(b)) {
                return null;
            }
        }
        byte[] f = new byte[payload.length + 5];
        f[0] = (byte) 0xA5;
        f[1] = (byte) CMD_SET_INFO;
        f[2] = (byte) key;
        f[3] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = sum(f, 1, f.length - 1);
        byte[][] pieces = new byte[(f.length + MTU_PAYLOAD - 1) / MTU_PAYLOAD][];
        for (int i = 0; i < pieces.length; i++) {
            pieces[i] = java.util.Arrays.copyOfRange(f, i * MTU_PAYLOAD, Math.min(f.length, (i + 1) * MTU_PAYLOAD));
        }
        return pieces;
    }

    /** Gathers notified bytes into frames: {cmd, key, error} of each whole frame with a good sum. */
    static int[] onRecvData(Object b, byte[] value) {
        byte[] buf;
        synchronized (BleStandIn.class) {
            ByteArrayOutputStream pending = sessions.get(b);
            if (pending == null || value == null) {
                return new int[0];
            }
            pending.write(value, 0, value.length);
            buf = pending.toByteArray();
            pending.reset();
        }
        int[] answers = new int[0];
        int i = 0;
        while (i < buf.length) {
            if ((buf[i] & 0xFF) != 0xA5) {
                i++;
                continue;
            }
            if (i + 4 > buf.length || i + 5 + (buf[i + 3] & 0xFF) > buf.length) {
                break;
            }
            int len = buf[i + 3] & 0xFF;
            if (sum(buf, i + 1, i + 4 + len) == buf[i + 4 + len]) {
                answers = java.util.Arrays.copyOf(answers, answers.length + 3);
                answers[answers.length - 3] = buf[i + 1] & 0xFF;
                answers[answers.length - 2] = buf[i + 2] & 0xFF;
                answers[answers.length - 1] = len > 0 ? buf[i + 4] : 0;
                i += 5 + len;
            } else {
                i++;
            }
        }
        synchronized (BleStandIn.class) {
            ByteArrayOutputStream pending = sessions.get(b);
            if (pending != null) {
                pending.write(buf, i, buf.length - i);
            }
        }
        return answers;
    }

    private static byte sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i];
        }
        return (byte) s;
    }
}
