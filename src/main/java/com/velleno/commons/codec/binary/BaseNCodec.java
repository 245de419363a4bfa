package com.velleno.commons.codec.binary;

/**
 * Base of the streaming Base-N codecs: input is fed in pieces and the converted bytes are
 * collected in a {@link Context} until read.
 */
public abstract class BaseNCodec {

    /**
     * State of one conversion: output not yet read, and input bytes not yet making a full block.
     */
    public static class Context {
        public byte[] buffer;
        public int pos;
        public int readPos;
        public boolean eof;
        public final byte[] work = new byte[4];
        public int modulus;
    }

    /** A negative inAvail marks the end of the input. */
    public abstract void encode(byte[] in, int inPos, int inAvail, Context context);

    /** A negative inAvail marks the end of the input. */
    public abstract void decode(byte[] in, int inPos, int inAvail, Context context);

    public int available(final Context context) {
        return context.buffer != null ? context.pos - context.readPos : 0;
    }

    /**
     * Moves up to bAvail converted bytes into b and returns how many were moved.
     */
    public int readResults(final byte[] b, final int bPos, final int bAvail, final Context context) {
        if (context.buffer == null) {
            return context.eof ? -1 : 0;
        }
        final int len = Math.min(available(context), bAvail);
        System.arraycopy(context.buffer, context.readPos, b, bPos, len);
        context.readPos += len;
        if (context.readPos >= context.pos) {
            context.buffer = null;
            context.pos = 0;
            context.readPos = 0;
        }
        return len;
    }

    /** Adds converted bytes to the context's output. */
    protected void append(final Context context, final byte[] out) {
        if (context.buffer == null) {
            context.buffer = new byte[Math.max(out.length, 64)];
            context.pos = 0;
            context.readPos = 0;
        } else if (context.pos + out.length > context.buffer.length) {
            final byte[] grown = new byte[Math.max(context.buffer.length * 2, context.pos + out.length)];
            System.arraycopy(context.buffer, 0, grown, 0, context.pos);
            context.buffer = grown;
        }
        System.arraycopy(out, 0, context.buffer, context.pos, out.length);
        context.pos += out.length;
    }
}
