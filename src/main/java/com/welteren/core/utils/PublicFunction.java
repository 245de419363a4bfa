package com.welteren.core.utils;

/** Little-endian byte helpers for the device protocol. */
public class PublicFunction {

    /** The 4 bytes at off as a little-endian int. */
    public static int byteToInt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    /** The first 4 bytes as a little-endian int. */
    public static int byteToInt(byte[] b) {
        return byteToInt(b, 0);
    }

    /** Bytes from..to (inclusive) as a little-endian number, cut to an int. */
    public static int getLong(byte[] b, int from, int to) {
        int v = 0;
        for (int i = to; i >= from; i--) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    /** Writes v little-endian into bytes from..to (inclusive). */
    public static void setLong(byte[] b, int v, int from, int to) {
        for (int i = from; i <= to; i++) {
            b[i] = (byte) v;
            v >>= 8;
        }
    }

    /** A copy of len bytes of src from off. */
    public static byte[] subByte(byte[] src, int off, int len) {
        byte[] out = new byte[len];
        System.arraycopy(src, off, out, 0, len);
        return out;
    }
}
