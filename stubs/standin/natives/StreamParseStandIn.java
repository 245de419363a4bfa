// Stand-in for the streamparse native library behind com.welteren.core.ObsStreamParse: not the real library.
package standin.natives;

import com.welteren.core.ObsStreamParse;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits a downloaded cloud recording into frames and hands each one to ObsStreamParse.getFrame as
 * a .prv record (FfmpegStandIn's 28-byte header + payload). The stand-in cloud keeps recordings as
 * the camera streams them, unencrypted: records of a 32-byte little-endian media header (sync
 * 0xFF0001A5 with tv_msec in microseconds, or 0xFF0001A6 with milliseconds; frame type, frame
 * number, codec 78/80/137/138, seconds, reserved, length) and the payload. No secret key is
 * needed for such data.
 */
public final class StreamParseStandIn {
    private static ObsStreamParse callback;
    /** Parser index (the requested slot) -> bytes not yet making a whole record. */
    private static final Map<Integer, ByteArrayOutputStream> parsers = new HashMap<>();
    private static final Map<Integer, Long> firstMs = new HashMap<>();

    static int initialize() {
        return 0;
    }

    static int initCallback(ObsStreamParse p) {
        callback = p;
        return 0;
    }

    /** {0, slot}: the parser's index is the slot asked for. */
    static synchronized int[] create(int slot, String secretKey) {
        parsers.put(slot, new ByteArrayOutputStream());
        firstMs.remove(slot);
        return new int[] {0, slot};
    }

    static synchronized int destroy(int index) {
        firstMs.remove(index);
        return parsers.remove(index) != null ? 0 : -1;
    }

    static synchronized int release() {
        parsers.clear();
        firstMs.clear();
        return 0;
    }

    /** Appends data[0..len) and hands on every whole record; 0, or -1 for an unknown index. */
    static int input(int index, byte[] data, int len) {
        byte[] buf;
        synchronized (StreamParseStandIn.class) {
            ByteArrayOutputStream pending = parsers.get(index);
            if (pending == null || data == null || len < 0 || len > data.length) {
                return -1;
            }
            pending.write(data, 0, len);
            buf = pending.toByteArray();
            int used = 0;
            while (buf.length - used >= 32) {
                int sync = le(buf, used);
                int length = le(buf, used + 28);
                if ((sync != 0xFF0001A5 && sync != 0xFF0001A6) || length < 0) {
                    used++;
                    continue;
                }
                if (buf.length - used - 32 < length) {
                    break;
                }
                deliver(index, buf, used, sync == 0xFF0001A6);
                used += 32 + length;
            }
            pending.reset();
            pending.write(buf, used, buf.length - used);
        }
        return 0;
    }

    private static void deliver(int index, byte[] b, int o, boolean msec) {
        int type = le(b, o + 4), frameno = le(b, o + 8), codec = b[o + 15] & 0xFF, sec = le(b, o + 16);
        int usec = msec ? le(b, o + 20) * 1000 : le(b, o + 20), length = le(b, o + 28);
        int tag = codec == 78 ? 0 : codec == 80 ? 4 : codec == 137 ? 2 : codec == 138 ? 1 : codec;
        long ms = sec * 1000L + usec / 1000;
        Long first = firstMs.get(index);
        if (first == null) {
            firstMs.put(index, ms);
            first = ms;
        }
        int pts = (int) ((ms - first) * 90) + 90000;
        byte[] frame = new byte[FfmpegStandIn.HEAD_LEN + length];
        System.arraycopy(FfmpegStandIn.recordHead(frameno, type, tag, pts, sec, usec, b[o + 24], length), 0, frame, 0, FfmpegStandIn.HEAD_LEN);
        System.arraycopy(b, o + 32, frame, FfmpegStandIn.HEAD_LEN, length);
        if (callback != null) {
            callback.getFrame(frame, frame.length, index, frameno, sec, usec, pts, (char) type, (char) tag);
        }
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }
}
