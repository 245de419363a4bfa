package com.velleno.commons.codec;

/**
 * Decodes a String into a String. (Sister interface of {@link StringEncoder}) The String to decode is not
 * individual characters, but rather a single String object.
 */
public interface StringDecoder extends Decoder {

    /**
     * String-to-string form of decode. Failures are reported as DecoderException.
     */
    String decode(String source) throws DecoderException;

}
