package com.velleno.commons.codec;

/**
 * Defines common decoding methods for byte array decoders.
 */
public interface BinaryDecoder extends Decoder {

    /**
     * Byte-array form of decode. Failures are reported as DecoderException.
     */
    byte[] decode(byte[] array) throws DecoderException;

}
