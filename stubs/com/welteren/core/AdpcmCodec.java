// Stand-in for the native G.711 codec (com.welteren.core.AdpcmCodec): not the real library; plain G.711 (ITU-T) in Java.
package com.welteren.core;

/**
 * G.711 mu-law and A-law: one byte per 16-bit little-endian PCM sample.
 */
public class AdpcmCodec {

    /** Decodes inLen mu-law bytes into outPcm (2 bytes per sample); outLen[0] = bytes written. */
    public static int G711U_AudioDecode(byte[] outPcm, int[] outLen, byte[] in, int inLen) {
        for (int i = 0; i < inLen; i++) {
            int u = ~in[i] & 0xFF;
            int t = (((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4);
            putShort(outPcm, i, (u & 0x80) != 0 ? 0x84 - t : t - 0x84);
        }
        outLen[0] = inLen * 2;
        return 0;
    }

    /** Decodes inLen A-law bytes into outPcm (2 bytes per sample); outLen[0] = bytes written. */
    public static int G711A_AudioDecode(byte[] outPcm, int[] outLen, byte[] in, int inLen) {
        for (int i = 0; i < inLen; i++) {
            int a = (in[i] & 0xFF) ^ 0x55;
            int seg = (a & 0x70) >> 4;
            int t = (a & 0x0F) << 4;
            if (seg == 0) {
                t += 8;
            } else {
                t = (t + 0x108) << (seg - 1);
            }
            putShort(outPcm, i, (a & 0x80) != 0 ? t : -t);
        }
        outLen[0] = inLen * 2;
        return 0;
    }

    /** Encodes pcmLen bytes of 16-bit little-endian PCM into mu-law; outLen[0] = pcmLen / 2. */
    public static int G711U_AudioEncode(byte[] out, int[] outLen, byte[] pcm, int pcmLen) {
        int n = pcmLen / 2;
        for (int i = 0; i < n; i++) {
            int s = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            int mask = 0xFF;
            if (s < 0) {
                s = -s;
                mask = 0x7F;
            }
            s = Math.min(s, 32635) + 0x84;
            int seg = 7;
            for (int m = 0x4000; (s & m) == 0 && seg > 0; m >>= 1) {
                seg--;
            }
            out[i] = (byte) (((seg << 4) | ((s >> (seg + 3)) & 0x0F)) ^ mask);
        }
        outLen[0] = n;
        return 0;
    }

    private static void putShort(byte[] b, int index, int v) {
        b[2 * index] = (byte) v;
        b[2 * index + 1] = (byte) (v >> 8);
    }
}
