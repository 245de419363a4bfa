package com.velleno.commons.codec;

/**
 * Encodes a String into a String. A String to encode is not individual characters, but rather a
 * real String object.
 */
public interface StringEncoder extends Encoder {
    
    /**
     * String-to-string form of encode. Failures are reported as EncoderException.
     */
    String encode(String source) throws EncoderException;

}
