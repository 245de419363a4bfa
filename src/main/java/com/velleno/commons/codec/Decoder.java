package com.velleno.commons.codec;

/**
 * Provides the highest level abstraction for decoding.
 * <p>
 * This is the sister interface of {@link Encoder}. All decoders implement this common generic interface.
 * Allows a user to pass a generic Object to any Decoder implementation in the codec package.
 * <p>
 * One of the two interfaces at the center of the codec package.
 */
public interface Decoder {

    /**
     * The returned type depends on the implementation. Input that cannot be decoded raises
     * DecoderException.
     */
    Object decode(Object source) throws DecoderException;

}
