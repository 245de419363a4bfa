// Stand-in for the native part of com.p2p.protocol.Protocol_APIs (its symbols are in the stand-in StreamerClient library): not the real library.
package standin.natives;

import com.welteren.gcd10000.core.entity.RealMediaHeader;

/**
 * getLocalPlayHead reads back a .prv record header written by FfmpegStandIn.recordHead; the
 * device calls of Protocol_APIs are answered in the C file (no such device can be reached).
 */
public final class ProtocolStandIn {

    /** The header, with codec tags 0 / 4 / 1 / 2 as ids 78 (H.264), 80 (H.265), 138, 137 (G.711A/U), and 9 as 140; null if not a record header. */
    static RealMediaHeader getLocalPlayHead(byte[] h) {
        if (h == null || h.length < FfmpegStandIn.HEAD_LEN || le(h, 0) != FfmpegStandIn.HEAD_SYNC) {
            return null;
        }
        int tag = h[25] & 0xFF;
        int codec = tag == 0 ? 78 : tag == 4 ? 80 : tag == 1 ? 138 : tag == 2 ? 137 : tag == 9 ? 140 : tag;
        RealMediaHeader r = new RealMediaHeader(h[24] & 0xFF, le(h, 4), 0, codec, le(h, 12), le(h, 16), le(h, 20));
        r.resevered[0] = h[26];
        return r;
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }
}
