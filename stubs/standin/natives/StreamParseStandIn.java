// Stand-in for the streamparse native library behind com.welteren.core.ObsStreamParse: not the real library.
package standin.natives;

import com.welteren.core.ObsStreamParse;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits a downloaded cloud recording into frames and hands each one to ObsStreamParse.getFrame as
 * a .prv record (FfmpegStandIn's 28-byte header + payload). The stand-in cloud keeps recordings as
 * the camera streams them, unencrypted: records of a 32-byte little-endian media header (sync
 * 0xFF0001A5 with tv_msec in microseconds, or 0xFF0001A6 with milliseconds; frame type, frame
 * number, codec 78/80/137/138, seconds, reserved, length) and the payload. No secret key is
 * needed for such data. Each parser hands its frames on from a thread of its own, so a receiver
 * that holds back one channel (multi-channel sync) holds back only that parser; input takes the
 * bytes into the parser's buffer and answers 6 while the buffer is full (the caller tries again).
 */
public final class StreamParseStandIn {
    static final int BUFFER = 2 * 1024 * 1024;
    private static ObsStreamParse callback;
    private static final Map<Integer, Parser> parsers = new HashMap<>();

    /** One parser: the bytes not yet making a whole record, and the thread that hands records on. */
    static final class Parser extends Thread {
        final int index;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        boolean closed;
        Long firstMs;

        Parser(int index) {
            super("standin-streamparse-" + index);
            this.index = index;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (true) {
                byte[] buf;
                synchronized (this) {
                    while (!closed && pending.size() < 32) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    if (closed) return;
                    buf = pending.toByteArray();
                }
                int used = 0;
                List<int[]> whole = new ArrayList<>();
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
                    whole.add(new int[] {used, sync == 0xFF0001A6 ? 1 : 0});
                    used += 32 + length;
                }
                synchronized (this) {
                    byte[] rest = pending.toByteArray();
                    pending.reset();
                    pending.write(rest, used, rest.length - used);
                    notifyAll();
                }
                for (int[] w : whole) {
                    synchronized (this) {
                        if (closed) return;
                    }
                    deliver(this, buf, w[0], w[1] == 1);
                }
                if (whole.isEmpty()) {
                    synchronized (this) {
                        // Only part of a record: wait for more bytes.
                        while (!closed && pending.size() == buf.length - used) {
                            try {
                                wait();
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            }
        }

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }

    static int initialize() {
        return 0;
    }

    static int initCallback(ObsStreamParse p) {
        callback = p;
        return 0;
    }

    /** {0, slot}: the parser's index is the slot asked for; a parser already there is replaced. */
    static synchronized int[] create(int slot, String secretKey) {
        Parser p = new Parser(slot);
        Parser old = parsers.put(slot, p);
        if (old != null) old.close();
        p.start();
        return new int[] {0, slot};
    }

    static synchronized int destroy(int index) {
        Parser p = parsers.remove(index);
        if (p == null) return -1;
        p.close();
        return 0;
    }

    static synchronized int release() {
        for (Parser p : parsers.values()) p.close();
        parsers.clear();
        return 0;
    }

    /** Takes data[0..len) into the parser: 0, 6 while its buffer is full, -1 for an unknown index. */
    static int input(int index, byte[] data, int len) {
        Parser p;
        synchronized (StreamParseStandIn.class) {
            p = parsers.get(index);
        }
        if (p == null || data == null || len < 0 || len > data.length) {
            return -1;
        }
        synchronized (p) {
            if (p.closed) return -1;
            if (p.pending.size() + len > BUFFER) return 6;
            p.pending.write(data, 0, len);
            p.notifyAll();
        }
        return 0;
    }

    private static void deliver(Parser p, byte[] b, int o, boolean msec) {
        int type = le(b, o + 4), frameno = le(b, o + 8), codec = b[o + 15] & 0xFF, sec = le(b, o + 16);
        int usec = msec ? le(b, o + 20) * 1000 : le(b, o + 20), length = le(b, o + 28);
        int tag = codec == 78 ? 0 : codec == 80 ? 4 : codec == 137 ? 2 : codec == 138 ? 1 : codec;
        long ms = sec * 1000L + usec / 1000;
        if (p.firstMs == null) {
            p.firstMs = ms;
        }
        int pts = (int) ((ms - p.firstMs) * 90) + 90000;
        byte[] frame = new byte[FfmpegStandIn.HEAD_LEN + length];
        System.arraycopy(FfmpegStandIn.recordHead(frameno, type, tag, pts, sec, usec, b[o + 24], length), 0, frame, 0, FfmpegStandIn.HEAD_LEN);
        System.arraycopy(b, o + 32, frame, FfmpegStandIn.HEAD_LEN, length);
        if (callback != null) {
            callback.getFrame(frame, frame.length, p.index, frameno, sec, usec, pts, (char) type, (char) tag);
        }
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }
}
