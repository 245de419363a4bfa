package com.velleno.commons.codec;

/**
 * Provides the highest level abstraction for encoding.
 * <p>
 * This is the sister interface of {@link Decoder}. Every implementation of Encoder provides this
 * common generic interface which allows a user to pass a generic Object to any Encoder implementation
 * in the codec package.
 * <p>
 * One of the two interfaces at the center of the codec package.
 */
public interface Encoder {

    /**
     * The returned type depends on the implementation. Input that cannot be encoded raises
     * EncoderException.
     */
    Object encode(Object source) throws EncoderException;

}
