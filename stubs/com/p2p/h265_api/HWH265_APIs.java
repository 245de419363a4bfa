// Stand-in for the native H.265 decoder (com.p2p.h265_api.HWH265_APIs): not the real library.
package com.p2p.h265_api;

/**
 * Keeps one decoder slot per display location. No H.265 decoder is available in this stand-in, so
 * decodeAU produces no picture and reports failure.
 */
public class HWH265_APIs {
    private static final boolean[] slots = new boolean[16];

    /** Opens the decoder of slot for width x height; returns the slot (never -1) or -2 for a bad slot. */
    public static synchronized int createWithChannel(int slot, int width, int height) {
        if (slot < 0 || slot >= slots.length) {
            return -2;
        }
        slots[slot] = true;
        return slot;
    }

    /** Decodes one access unit into outYuv (YUV 4:2:0); > 0 when a picture was produced, info = {w, h, ...}. */
    public static synchronized int decodeAU(int slot, byte[] in, int inLen, byte[] outYuv, int outCap, int[] info) {
        return -1;
    }

    /** Closes the decoder of slot; 0 when it was open. */
    public static synchronized int delete(int slot) {
        if (slot < 0 || slot >= slots.length || !slots[slot]) {
            return -1;
        }
        slots[slot] = false;
        return 0;
    }
}
