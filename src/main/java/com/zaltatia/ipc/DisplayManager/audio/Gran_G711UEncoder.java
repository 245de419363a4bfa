package com.zaltatia.ipc.DisplayManager.audio;

/**
 * G.711 mu-law encoder for 16-bit little-endian PCM: one output byte per sample.
 */
public final class Gran_G711UEncoder {
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private Gran_G711UEncoder() {
    }

    public static byte[] fromPCM(byte[] pcm) {
        byte[] out = new byte[pcm.length / 2];
        for (int i = 0; i < out.length; i++) {
            int sample = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
            out[i] = linearToUlaw(sample);
        }
        return out;
    }

    private static byte linearToUlaw(int sample) {
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) sample = -sample;
        if (sample > CLIP) sample = CLIP;
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
