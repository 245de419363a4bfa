package com.velleno.commons.codec.binary;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Superclass for Base-N encoder and decoder output streams.
 */
public class BaseNCodecOutputStream extends FilterOutputStream {
    
    /**
     * doEncode selects encoding or decoding for every write. context keeps the codec's state
     * between writes, so partial input carries over to the next write.
     */
    private final boolean doEncode;
    private final BaseNCodec baseNCodec;
    /**
     * Shared by write(int) and close so neither allocates a new array per call.
     */
    private final byte[] singleByte = new byte[1];
    private final BaseNCodec.Context context = new BaseNCodec.Context();

    /**
     * @param out
     *            OutputStream to wrap.
     * @param basedCodec
     *            the Base-N codec to use for encoding and decoding
     * @param doEncode
     *            true to encode, false to decode
     */
    public BaseNCodecOutputStream(
        final OutputStream out, final BaseNCodec basedCodec, final boolean doEncode) {
        super(out);
        this.baseNCodec = basedCodec;
        this.doEncode = doEncode;
    }

    /**
     * Write the data to the underlying stream.
     *
     * @param ignored if true, the underlying stream is flushed as well
     * @throws IOException if writing to the stream fails
     */
    private void flush(final boolean ignored) throws IOException {
        // Drains all output the codec has ready. With false, only the codec buffer is drained and
        // the wrapped stream is not flushed.
        final int avail = baseNCodec.available(context);
        if (avail > 0) {
            final byte[] buf = new byte[avail];
            final int c = baseNCodec.readResults(buf, 0, avail, context);
            if (c > 0) {
                out.write(buf, 0, c);
            }
        }
        if (ignored) {
            out.flush();
        }
    }

    /**
     * Closes output stream, passing EOF to the codec and writing the remaining bytes.
     *
     * @throws IOException
     *             upon IO error.
     */
    @Override
    public void close() throws IOException {
        // Notify the BaseNCodec of EOF by passing a negative value.
        if (doEncode) {
            // A negative length signals end of input, so the codec emits its final partial block.
            // This must come before flush, or the trailing bytes would be lost.
            baseNCodec.encode(singleByte, 0, -1, context);
        } else {
            baseNCodec.decode(singleByte, 0, -1, context);
        }
        flush();
        out.close();
    }

    /**
     * Writes the specified <code>byte</code> to this output stream.
     *
     * @param i
     *            source byte
     * @throws IOException
     *             if an I/O error occurs.
     */
    @Override
    public void write(final int i) throws IOException {
        // Only the low 8 bits are kept, e.g. 0x1FF is written as 0xFF.
        singleByte[0] = (byte) i;
        write(singleByte, 0, 1);
    }

    /**
     * Writes <code>len</code> bytes from the specified <code>b</code> array starting at <code>offset</code> to this
     * output stream.
     *
     * @param b
     *            source byte array
     * @param offset
     *            where to start reading the bytes
     * @param len
     *            maximum number of bytes to write
     * 
     * @throws IOException
     *             if an I/O error occurs.
     * @throws NullPointerException
     *             if the byte array parameter is null
     * @throws IndexOutOfBoundsException
     *             if offset, len or buffer size are invalid
     */
    @Override
    public void write(final byte b[], final int offset, final int len) throws IOException {
        // Rejects a null array, negative offset or length, and ranges past the array end. A zero
        // length writes and drains nothing.
        if (b == null) {
            throw new NullPointerException();
        } else if (offset < 0 || len < 0) {
            throw new IndexOutOfBoundsException();
        } else if (offset > b.length || offset + len > b.length) {
            throw new IndexOutOfBoundsException();
        } else if (len > 0) {
            if (doEncode) {
                baseNCodec.encode(b, offset, len, context);
            } else {
                baseNCodec.decode(b, offset, len, context);
            }
            // Converted bytes are passed on after every write. The wrapped stream is not flushed
            // here.
            flush(false);
        }
    }

    /**
     * Writes the pending codec output and flushes the underlying stream.
     *
     * @throws IOException
     *             if an I/O error occurs.
     */
    @Override
    public void flush() throws IOException {
        // Unlike the private drain after writes, this also flushes the wrapped stream.
        flush(true);
    }
}
