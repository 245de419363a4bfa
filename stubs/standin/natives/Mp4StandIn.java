// Stand-in for the converter native library behind com.welteren.core.Mp4V2Converter: not the real library.
package standin.natives;

import com.p2p.h265_api.HWH265_GetWidth_APIs;
import com.welteren.core.Mp4V2Converter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts a .prv recording (FfmpegStandIn's record headers + frames) into an MP4 file on its own
 * thread: the H.264 / H.265 video frames become an avc1 / hvc1 track (one per position id when
 * kind is 1, the dual recording). Progress goes to Mp4V2Converter.onProgress, and 100 once the MP4
 * file is written (or, when the recording holds no video, removed). There is no AAC encoder here,
 * so the audio frames are left out.
 */
public final class Mp4StandIn {
    private static Mp4V2Converter callback;
    private static final Map<Integer, Thread> jobs = new HashMap<>();
    private static int nextIndex;

    static int initialize() {
        return 0;
    }

    static int initCallback(Mp4V2Converter c) {
        callback = c;
        return 0;
    }

    /** {0, index} when the conversion started, {-1, index} when src can't be read. */
    static synchronized int[] createFile(final int kind, final String src, final String dst, int unused, int audioRate, long duration) {
        final int index = nextIndex++;
        if (src == null || dst == null || !new File(src).canRead()) {
            return new int[] {-1, index};
        }
        final long created = System.currentTimeMillis();
        Thread t = new Thread("mp4-convert-" + index) {
            @Override
            public void run() {
                convert(kind == 1, src, dst, index);
                // createFile's callers register the paths of the index right after it returns,
                // and onProgress drops reports for an index without paths.
                long wait = created + 300 - System.currentTimeMillis();
                try {
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (!isInterrupted() && callback != null) {
                    callback.onProgress(index, 100);
                }
            }
        };
        jobs.put(index, t);
        t.start();
        return new int[] {0, index};
    }

    static synchronized int destroy(int index) {
        Thread t = jobs.remove(index);
        if (t == null) {
            return -1;
        }
        if (t != Thread.currentThread()) {
            t.interrupt();
        }
        return 0;
    }

    static synchronized int release() {
        for (Integer i : new ArrayList<>(jobs.keySet())) {
            destroy(i);
        }
        return 0;
    }

    /** A video track: its parameter sets and, per sample, file offset, size, pts and key flag. */
    private static final class Track {
        boolean hevc;
        byte[] vps, sps, pps;
        int width, height;
        final List<long[]> samples = new ArrayList<>();
    }

    /** Writes dst, or deletes it when src holds no video or destroy stopped the conversion. */
    private static void convert(boolean dual, String src, String dst, int index) {
        File out = new File(dst);
        long total = new File(src).length();
        TreeMap<Integer, Track> tracks = new TreeMap<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(src)));
             RandomAccessFile mp4 = new RandomAccessFile(out, "rw")) {
            mp4.setLength(0);
            mp4.write(box("ftyp", concat("isom".getBytes(), new byte[] {0, 0, 2, 0}, "isomiso2avc1mp41".getBytes())));
            long mdat = mp4.getFilePointer();
            mp4.write(new byte[] {0, 0, 0, 0, 'm', 'd', 'a', 't'});
            byte[] head = new byte[FfmpegStandIn.HEAD_LEN];
            long read = 0;
            int reported = 0;
            while (read < total) {
                if (Thread.currentThread().isInterrupted()) {
                    tracks.clear();
                    break;
                }
                in.mark(FfmpegStandIn.HEAD_LEN);
                if (in.read(head) < head.length) {
                    break;
                }
                com.welteren.gcd10000.core.entity.RealMediaHeader h = ProtocolStandIn.getLocalPlayHead(head);
                if (h == null || h.media_length < 0 || h.media_length > total - read - head.length) {
                    // The file head (00 00 01 B6 ...) is 19 bytes; anything else is skipped a byte at a time.
                    in.reset();
                    int skip = head[0] == 0 && head[1] == 0 && head[2] == 1 && (head[3] & 0xFF) == 0xB6 ? 19 : 1;
                    read += in.skipBytes(skip);
                    continue;
                }
                byte[] data = new byte[h.media_length];
                in.readFully(data);
                read += head.length + data.length;
                if ((h.frametype == 1 || h.frametype == 2) && (h.codec_id == 78 || h.codec_id == 80)) {
                    int key = dual ? h.resevered[0] : 0;
                    Track t = tracks.get(key);
                    if (t == null) {
                        t = new Track();
                        t.hevc = h.codec_id == 80;
                        tracks.put(key, t);
                    }
                    byte[] sample = toLengthPrefixed(t, data);
                    if (t.sps != null && sample.length > 0) {
                        int pts = (head[8] & 0xFF) | (head[9] & 0xFF) << 8 | (head[10] & 0xFF) << 16 | (head[11] & 0xFF) << 24;
                        t.samples.add(new long[] {mp4.getFilePointer(), sample.length, pts, h.frametype == 1 ? 1 : 0});
                        mp4.write(sample);
                    }
                }
                int pct = total > 0 ? (int) (read * 100 / total) : 100;
                if (pct / 10 > reported / 10 && pct < 100 && callback != null) {
                    reported = pct;
                    callback.onProgress(index, pct);
                }
            }
            long end = mp4.getFilePointer();
            mp4.seek(mdat);
            mp4.writeInt((int) (end - mdat));
            mp4.seek(end);
            tracks.values().removeIf(t -> t.samples.isEmpty() || t.width <= 0);
            if (tracks.isEmpty()) {
                mp4.setLength(0);
            } else {
                mp4.write(moov(new ArrayList<>(tracks.values())));
            }
        } catch (IOException | RuntimeException e) {
            tracks.clear();
        }
        if (tracks.isEmpty()) {
            out.delete();
        }
    }

    /** Annex-B frame to 4-byte length-prefixed NAL units; the parameter sets are kept for the sample entry instead. */
    private static byte[] toLengthPrefixed(Track t, byte[] d) {
        ByteArrayOutputStream o = new ByteArrayOutputStream(d.length + 16);
        int i = 0;
        while (i + 3 <= d.length) {
            if (!(d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1)) {
                i++;
                continue;
            }
            int s = i + 3, e = s;
            while (e + 3 <= d.length && !(d[e] == 0 && d[e + 1] == 0 && (d[e + 2] == 1 || (d[e + 2] == 0 && e + 3 < d.length && d[e + 3] == 1)))) {
                e++;
            }
            if (e + 3 > d.length) {
                e = d.length;
            }
            byte[] nal = java.util.Arrays.copyOfRange(d, s, e);
            i = e;
            if (nal.length == 0) {
                continue;
            }
            int type = t.hevc ? (nal[0] >> 1) & 0x3F : nal[0] & 0x1F;
            if (t.hevc && type == 32) {
                t.vps = nal;
            } else if (type == (t.hevc ? 33 : 7)) {
                t.sps = nal;
                int[] wh = new int[2];
                byte[] b = concat(new byte[] {0, 0, 1}, nal);
                int r = t.hevc ? HWH265_GetWidth_APIs.h265ParseSequenceParameterSet(b, nal.length, wh, 3)
                        : HWH265_GetWidth_APIs.h264ParseSequenceParameterSet(b, nal.length, wh, 3);
                if (r == 0) {
                    t.width = wh[0];
                    t.height = wh[1];
                }
            } else if (type == (t.hevc ? 34 : 8)) {
                t.pps = nal;
            } else if (type != (t.hevc ? 35 : 9)) {
                o.write(nal.length >>> 24);
                o.write(nal.length >>> 16);
                o.write(nal.length >>> 8);
                o.write(nal.length);
                o.write(nal, 0, nal.length);
            }
        }
        return o.toByteArray();
    }

    private static byte[] moov(List<Track> tracks) throws IOException {
        ByteArrayOutputStream traks = new ByteArrayOutputStream();
        long movieMs = 0;
        for (int n = 0; n < tracks.size(); n++) {
            Track t = tracks.get(n);
            ByteArrayOutputStream stts = new ByteArrayOutputStream(), stss = new ByteArrayOutputStream(),
                    stsz = new ByteArrayOutputStream(), stco = new ByteArrayOutputStream();
            int entries = 0, keys = 0, runCount = 0;
            long runDelta = -1, dur = 0;
            DataOutputStream tt = new DataOutputStream(stts);
            for (int i = 0; i < t.samples.size(); i++) {
                long[] s = t.samples.get(i);
                long delta = i + 1 < t.samples.size() ? t.samples.get(i + 1)[2] - s[2] : runDelta;
                delta = delta <= 0 || delta > 90000 * 10 ? 3600 : delta;
                if (delta != runDelta && runCount > 0) {
                    tt.writeInt(runCount);
                    tt.writeInt((int) runDelta);
                    entries++;
                    runCount = 0;
                }
                runDelta = delta;
                runCount++;
                dur += delta;
                if (s[3] == 1) {
                    new DataOutputStream(stss).writeInt(i + 1);
                    keys++;
                }
                new DataOutputStream(stsz).writeInt((int) s[1]);
                new DataOutputStream(stco).writeInt((int) s[0]);
            }
            tt.writeInt(runCount);
            tt.writeInt((int) runDelta);
            entries++;
            int count = t.samples.size();
            byte[] config = t.hevc ? hvcC(t) : box("avcC", concat(new byte[] {1, t.sps[1], t.sps[2], t.sps[3], (byte) 0xFF, (byte) 0xE1},
                    u16(t.sps.length), t.sps, new byte[] {1}, u16(t.pps == null ? 0 : t.pps.length), t.pps == null ? new byte[0] : t.pps));
            byte[] entry = box(t.hevc ? "hvc1" : "avc1", concat(new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, new byte[16],
                    u16(t.width), u16(t.height), i32(0x480000), i32(0x480000), i32(0), u16(1), new byte[32], u16(0x18), u16(0xFFFF), config));
            byte[] stbl = box("stbl", concat(
                    box("stsd", concat(i32(0), i32(1), entry)),
                    box("stts", concat(i32(0), i32(entries), stts.toByteArray())),
                    keys > 0 ? box("stss", concat(i32(0), i32(keys), stss.toByteArray())) : new byte[0],
                    box("stsc", concat(i32(0), i32(1), i32(1), i32(1), i32(1))),
                    box("stsz", concat(i32(0), i32(0), i32(count), stsz.toByteArray())),
                    box("stco", concat(i32(0), i32(count), stco.toByteArray()))));
            byte[] minf = box("minf", concat(box("vmhd", concat(i32(1), new byte[8])),
                    box("dinf", box("dref", concat(i32(0), i32(1), box("url ", i32(1))))), stbl));
            byte[] mdia = box("mdia", concat(
                    box("mdhd", concat(i32(0), i32(0), i32(0), i32(90000), i32((int) dur), u16(0x55C4), u16(0))),
                    box("hdlr", concat(i32(0), i32(0), "vide".getBytes(), new byte[12], "VideoHandler\0".getBytes())), minf));
            long ms = dur / 90;
            movieMs = Math.max(movieMs, ms);
            traks.write(box("trak", concat(box("tkhd", concat(i32(3), i32(0), i32(0), i32(n + 1), i32(0), i32((int) ms),
                    new byte[8], i32(0), i32(0), matrix(), i32(t.width << 16), i32(t.height << 16))), mdia)));
        }
        byte[] mvhd = box("mvhd", concat(i32(0), i32(0), i32(0), i32(1000), i32((int) movieMs), i32(0x10000), u16(0x100),
                new byte[10], matrix(), new byte[24], i32(tracks.size() + 1)));
        return box("moov", concat(mvhd, traks.toByteArray()));
    }

    /** HEVC decoder configuration: the profile, tier and level come from the SPS, then the VPS, SPS and PPS. */
    private static byte[] hvcC(Track t) {
        byte[] ptl = java.util.Arrays.copyOfRange(t.sps, 3, 15);
        ByteArrayOutputStream arrays = new ByteArrayOutputStream();
        int n = 0;
        for (byte[] nal : new byte[][] {t.vps, t.sps, t.pps}) {
            if (nal != null) {
                byte[] a = concat(new byte[] {(byte) (0x80 | ((nal[0] >> 1) & 0x3F))}, u16(1), u16(nal.length), nal);
                arrays.write(a, 0, a.length);
                n++;
            }
        }
        return box("hvcC", concat(new byte[] {1}, ptl, new byte[] {(byte) 0xF0, 0, (byte) 0xFC, (byte) 0xFD, (byte) 0xF8, (byte) 0xF8, 0, 0, 0x0F, (byte) n},
                arrays.toByteArray()));
    }

    private static byte[] matrix() {
        return concat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
    }

    private static byte[] box(String type, byte[] body) {
        return concat(i32(body.length + 8), type.getBytes(), body);
    }

    private static byte[] i32(int v) {
        return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    private static byte[] u16(int v) {
        return new byte[] {(byte) (v >>> 8), (byte) v};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            o.write(p, 0, p.length);
        }
        return o.toByteArray();
    }
}
