// Stand-in for the native SPS reader (com.p2p.h265_api.HWH265_GetWidth_APIs): not the real library; reads H.264/H.265 SPS in Java.
package com.p2p.h265_api;

/**
 * Finds the sequence parameter set in an Annex-B frame and reads the picture size from it.
 */
public class HWH265_GetWidth_APIs {
    private static final int CODEC_H264 = 78;
    private static final int CODEC_H265 = 80;

    /**
     * Finds the SPS NAL unit in frame[0..len): out = {offset of its NAL header, its length, codec}.
     * Returns 0, or -1 when the frame holds no SPS.
     */
    public static int getSpsInfoFromFrame(byte[] frame, int len, int[] out, int codec) {
        len = Math.min(len, frame.length);
        for (int i = 0; i + 3 < len; i++) {
            if (frame[i] != 0 || frame[i + 1] != 0 || frame[i + 2] != 1) {
                continue;
            }
            int start = i + 3;
            int type = codec == CODEC_H265 ? (frame[start] >> 1) & 0x3F : frame[start] & 0x1F;
            if (type != (codec == CODEC_H265 ? 33 : 7)) {
                continue;
            }
            int end = start;
            while (end + 2 < len && !(frame[end] == 0 && frame[end + 1] == 0 && (frame[end + 2] == 1 || frame[end + 2] == 0))) {
                end++;
            }
            if (end + 2 >= len) {
                end = len;
            }
            out[0] = start;
            out[1] = end - start;
            out[2] = codec;
            return 0;
        }
        return -1;
    }

    /** Reads the H.264 SPS of spsLen bytes at offset into wh = {width, height}; 0, or -1 on bad data. */
    public static int h264ParseSequenceParameterSet(byte[] buf, int spsLen, int[] wh, int offset) {
        try {
            Bits b = new Bits(buf, offset + 1, spsLen - 1);
            int profile = b.u(8);
            b.u(16);
            b.ue();
            int chroma = 1;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139
                    || profile == 134 || profile == 135) {
                chroma = b.ue();
                if (chroma == 3) {
                    b.u(1);
                }
                b.ue();
                b.ue();
                b.u(1);
                if (b.u(1) == 1) {
                    for (int i = 0; i < (chroma != 3 ? 8 : 12); i++) {
                        if (b.u(1) == 1) {
                            int last = 8, next = 8;
                            for (int j = 0; j < (i < 6 ? 16 : 64) && next != 0; j++) {
                                next = (last + b.se() + 256) % 256;
                                last = next == 0 ? last : next;
                            }
                        }
                    }
                }
            }
            b.ue();
            int pocType = b.ue();
            if (pocType == 0) {
                b.ue();
            } else if (pocType == 1) {
                b.u(1);
                b.se();
                b.se();
                for (int n = b.ue(), i = 0; i < n; i++) {
                    b.se();
                }
            }
            b.ue();
            b.u(1);
            int w = (b.ue() + 1) * 16;
            int frameMbsOnly;
            int hMap = b.ue() + 1;
            frameMbsOnly = b.u(1);
            int h = (2 - frameMbsOnly) * hMap * 16;
            if (frameMbsOnly == 0) {
                b.u(1);
            }
            b.u(1);
            if (b.u(1) == 1) {
                int cropX = chroma == 0 || chroma == 3 ? 1 : 2;
                int cropY = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
                w -= cropX * (b.ue() + b.ue());
                h -= cropY * (b.ue() + b.ue());
            }
            wh[0] = w;
            wh[1] = h;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Reads the H.265 SPS of spsLen bytes at offset into wh = {width, height}; 0, or -1 on bad data. */
    public static int h265ParseSequenceParameterSet(byte[] buf, int spsLen, int[] wh, int offset) {
        try {
            Bits b = new Bits(buf, offset + 2, spsLen - 2);
            b.u(4);
            int maxSubLayersMinus1 = b.u(3);
            b.u(1);
            b.skip(96);
            boolean[] profilePresent = new boolean[8];
            boolean[] levelPresent = new boolean[8];
            for (int i = 0; i < maxSubLayersMinus1; i++) {
                profilePresent[i] = b.u(1) == 1;
                levelPresent[i] = b.u(1) == 1;
            }
            if (maxSubLayersMinus1 > 0) {
                b.skip(2 * (8 - maxSubLayersMinus1));
            }
            for (int i = 0; i < maxSubLayersMinus1; i++) {
                b.skip((profilePresent[i] ? 88 : 0) + (levelPresent[i] ? 8 : 0));
            }
            b.ue();
            int chroma = b.ue();
            if (chroma == 3) {
                b.u(1);
            }
            int w = b.ue();
            int h = b.ue();
            if (b.u(1) == 1) {
                int subW = chroma == 1 || chroma == 2 ? 2 : 1;
                int subH = chroma == 1 ? 2 : 1;
                w -= subW * (b.ue() + b.ue());
                h -= subH * (b.ue() + b.ue());
            }
            wh[0] = w;
            wh[1] = h;
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Bit reader over a NAL unit payload that drops the emulation prevention bytes (00 00 03). */
    private static final class Bits {
        private final byte[] data;
        private int bit;
        private final int size;

        Bits(byte[] buf, int offset, int len) {
            byte[] d = new byte[len];
            int n = 0, zeros = 0;
            for (int i = offset; i < offset + len; i++) {
                if (zeros >= 2 && buf[i] == 3) {
                    zeros = 0;
                    continue;
                }
                zeros = buf[i] == 0 ? zeros + 1 : 0;
                d[n++] = buf[i];
            }
            data = d;
            size = n * 8;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++) {
                if (bit >= size) {
                    throw new IndexOutOfBoundsException("end of SPS");
                }
                v = (v << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
                bit++;
            }
            return v;
        }

        void skip(int n) {
            bit += n;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) {
                if (++zeros > 31) {
                    throw new IllegalStateException("bad exp-Golomb code");
                }
            }
            return (int) ((1L << zeros) - 1 + (zeros == 0 ? 0 : u(zeros)));
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
