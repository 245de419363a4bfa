// Stand-in for the StreamerClient native library behind com.welteren.core.FfmpegIF: not the real library.
package standin.natives;

import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.welteren.core.FfmpegIF;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * The FfmpegIF calls the app makes. There is no H.264 decoder here: a decoder slot reads the
 * picture size from the key frame's SPS and gives a plain grey YUV 4:2:0 picture of that size for
 * each frame from the key frame on. The .prv record header (28 bytes, little-endian) is laid out as
 * sync 0x1B7, frameno, pts (90 kHz), tv_sec, tv_usec, media_length, then one byte each for the
 * frame type, codec tag and position id, and a zero byte. The MPEG-TS reader hands the frames of a
 * .ts file to FfmpegIF.getTsFrame / getTsFrameByRecord.
 */
public final class FfmpegStandIn {
    public static final int HEAD_SYNC = 0x1B7;
    public static final int HEAD_LEN = 28;

    private static FfmpegIF callback;
    /** Decoder slot -> {width, height, 1 once a key frame was seen}. */
    private static final Map<String, int[]> decoders = new HashMap<>();

    static int initTsCallback(FfmpegIF f) {
        callback = f;
        return 0;
    }

    static synchronized int decodeInit(String slot, int width, int height, int unused) {
        decoders.put(slot, new int[] {width, height, 0});
        return 0;
    }

    static synchronized int decodeRelease(String slot) {
        return decoders.remove(slot) != null ? 0 : -1;
    }

    /** 1 with size = {w, h} when out holds a picture; 0 before the first key frame; -1 on bad input. */
    static synchronized int decode(String slot, byte[] out, int outCap, byte[] in, int inLen, int[] size) {
        int[] d = decoders.get(slot);
        if (d == null || in == null || inLen <= 0 || inLen > in.length) {
            return -1;
        }
        int[] sps = new int[3];
        int[] wh = new int[2];
        if (HWH265_GetWidth_APIs.getSpsInfoFromFrame(in, inLen, sps, 78) == 0
                && HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(in, sps[1], wh, sps[0]) == 0
                && wh[0] > 0 && wh[1] > 0) {
            d[0] = wh[0];
            d[1] = wh[1];
            d[2] = 1;
        }
        if (d[2] == 0) {
            return 0;
        }
        size[0] = d[0];
        size[1] = d[1];
        int ySize = d[0] * d[1];
        if (out == null || ySize * 3 / 2 > Math.min(outCap, out.length)) {
            return -1;
        }
        java.util.Arrays.fill(out, 0, ySize * 3 / 2, (byte) 0x80);
        return 1;
    }

    /** The 28-byte .prv record header. */
    public static byte[] recordHead(int frameno, int frametype, int codec, int pts, int sec, int usec, int pos, int len) {
        byte[] h = new byte[HEAD_LEN];
        int[] v = {HEAD_SYNC, frameno, pts, sec, usec, len};
        for (int i = 0; i < v.length; i++) {
            for (int b = 0; b < 4; b++) {
                h[i * 4 + b] = (byte) (v[i] >> (8 * b));
            }
        }
        h[24] = (byte) frametype;
        h[25] = (byte) codec;
        h[26] = (byte) pos;
        return h;
    }

    /** BT.601 YUV 4:2:0 planar to RGB565 (2 bytes per pixel, little-endian). */
    static int yuvToRgb565(byte[] yuv, byte[] rgb, int w, int h) {
        if (yuv == null || rgb == null || yuv.length < w * h * 3 / 2 || rgb.length < w * h * 2) {
            return -1;
        }
        int uBase = w * h, vBase = uBase + w * h / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = (yuv[y * w + x] & 0xFF) - 16;
                int ci = (y / 2) * (w / 2) + x / 2;
                int u = (yuv[uBase + ci] & 0xFF) - 128, v = (yuv[vBase + ci] & 0xFF) - 128;
                int r = clamp((298 * c + 409 * v + 128) >> 8);
                int g = clamp((298 * c - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * c + 516 * u + 128) >> 8);
                int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                rgb[(y * w + x) * 2] = (byte) p;
                rgb[(y * w + x) * 2 + 1] = (byte) (p >> 8);
            }
        }
        return 0;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    /** Hands every frame of the .ts file on; 0, or -1 when the file can't be read or is cut short. */
    static int parseTs(String path, int ch, String did, long startMs, boolean byRecord) {
        TsReader r = TsReader.open(path);
        if (r == null || callback == null) {
            return -1;
        }
        int frameno = 0;
        try {
            for (TsReader.Frame f; (f = r.next()) != null; ) {
                long addMs = (f.pts - r.firstPts) / 90;
                if (byRecord) {
                    callback.getTsFrameByRecord(f.data, f.data.length, did, ch, startMs, addMs, ++frameno, f.type, f.codec, f.rate);
                } else {
                    callback.getTsFrame(f.data, f.data.length, did, ch, startMs, addMs, ++frameno, f.type, f.codec, f.rate);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
        return 0;
    }

    /** info = {width, height} of the first H.264 key frame in the .ts file; 0, or -1. */
    static int tsVideoSize(String path, int[] info) {
        TsReader r = TsReader.open(path);
        try {
            for (TsReader.Frame f; r != null && (f = r.next()) != null; ) {
                int[] sps = new int[3];
                if (f.codec == 78 && HWH265_GetWidth_APIs.getSpsInfoFromFrame(f.data, f.data.length, sps, 78) == 0) {
                    return HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(f.data, sps[1], info, sps[0]);
                }
            }
        } catch (IndexOutOfBoundsException e) {
            return -1;
        }
        return -1;
    }

    /** MPEG-TS demultiplexer: PAT, PMT, then one frame per PES packet of the known streams. */
    static final class TsReader {
        static final class Frame {
            byte[] data;
            long pts;
            int type, codec, rate;
        }

        private final byte[] ts;
        private int pos;
        private int pmtPid = -1;
        private final Map<Integer, Integer> codecs = new HashMap<>();
        private final Map<Integer, java.io.ByteArrayOutputStream> pes = new HashMap<>();
        private final Map<Integer, Long> ptsOf = new HashMap<>();
        long firstPts = -1;

        private TsReader(byte[] ts) {
            this.ts = ts;
        }

        static TsReader open(String path) {
            try {
                return new TsReader(Files.readAllBytes(Paths.get(path)));
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        Frame next() {
            while (pos + 188 <= ts.length) {
                int p = pos;
                pos += 188;
                if (ts[p] != 0x47) {
                    continue;
                }
                boolean start = (ts[p + 1] & 0x40) != 0;
                int pid = ((ts[p + 1] & 0x1F) << 8) | (ts[p + 2] & 0xFF);
                int afc = (ts[p + 3] >> 4) & 3;
                int off = p + 4 + (afc == 3 ? 1 + (ts[p + 4] & 0xFF) : 0);
                if ((afc & 1) == 0 || off >= p + 188) {
                    continue;
                }
                if (pid == 0 || pid == pmtPid) {
                    section(pid, start ? off + 1 + (ts[off] & 0xFF) : off, p + 188);
                } else if (codecs.containsKey(pid)) {
                    Frame f = start ? flush(pid) : null;
                    if (start) {
                        int hl = ts[off + 8] & 0xFF;
                        if ((ts[off + 7] & 0x80) != 0) {
                            long pts = ((long) (ts[off + 9] & 0x0E) << 29) | ((ts[off + 10] & 0xFF) << 22)
                                    | ((ts[off + 11] & 0xFE) << 14) | ((ts[off + 12] & 0xFF) << 7) | ((ts[off + 13] & 0xFE) >> 1);
                            ptsOf.put(pid, pts);
                            firstPts = firstPts < 0 ? pts : firstPts;
                        }
                        off += 9 + hl;
                        pes.put(pid, new java.io.ByteArrayOutputStream());
                    }
                    if (pes.get(pid) != null && off < p + 188) {
                        pes.get(pid).write(ts, off, p + 188 - off);
                    }
                    if (f != null) {
                        return f;
                    }
                }
            }
            for (Integer pid : codecs.keySet()) {
                Frame f = flush(pid);
                if (f != null) {
                    return f;
                }
            }
            return null;
        }

        /** PAT gives the PMT pid; PMT gives the elementary streams: H.264, H.265, AAC, G.711. */
        private void section(int pid, int s, int end) {
            int len = ((ts[s + 1] & 0x0F) << 8) | (ts[s + 2] & 0xFF);
            end = Math.min(end, s + 3 + len - 4);
            if (pid == 0) {
                for (int i = s + 8; i + 4 <= end; i += 4) {
                    if (((ts[i] & 0xFF) << 8 | (ts[i + 1] & 0xFF)) != 0) {
                        pmtPid = ((ts[i + 2] & 0x1F) << 8) | (ts[i + 3] & 0xFF);
                    }
                }
                return;
            }
            int i = s + 12 + (((ts[s + 10] & 0x0F) << 8) | (ts[s + 11] & 0xFF));
            for (; i + 5 <= end; i += 5 + (((ts[i + 3] & 0x0F) << 8) | (ts[i + 4] & 0xFF))) {
                int type = ts[i] & 0xFF;
                int es = ((ts[i + 1] & 0x1F) << 8) | (ts[i + 2] & 0xFF);
                int codec = type == 0x1B ? 78 : type == 0x24 ? 80 : type == 0x0F ? 140 : type == 0x90 ? 0x8a : type == 0x91 ? 0x89 : 0;
                if (codec != 0) {
                    codecs.put(es, codec);
                }
            }
        }

        private Frame flush(int pid) {
            java.io.ByteArrayOutputStream b = pes.remove(pid);
            if (b == null || b.size() == 0) {
                return null;
            }
            Frame f = new Frame();
            f.data = b.toByteArray();
            f.codec = codecs.get(pid);
            f.pts = ptsOf.containsKey(pid) ? ptsOf.get(pid) : Math.max(firstPts, 0);
            if (f.codec == 78 || f.codec == 80) {
                f.type = isKey(f.data, f.codec == 80) ? 1 : 2;
            } else {
                f.type = 8;
                int[] aacRates = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
                f.rate = f.codec != 140 ? 8000 : f.data.length > 2 ? aacRates[Math.min((f.data[2] >> 2) & 0x0F, 12)] : 0;
            }
            return f;
        }

        private static boolean isKey(byte[] d, boolean hevc) {
            for (int i = 0; i + 3 < d.length; i++) {
                if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                    int t = hevc ? (d[i + 3] >> 1) & 0x3F : d[i + 3] & 0x1F;
                    if (hevc ? t >= 16 && t <= 21 : t == 5) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
