package com.velleno.commons.codec;

/**
 * Thrown when a Decoder fails on its input.
 */
public class DecoderException extends Exception {

    public DecoderException(final String message) {
        super(message);
    }
}
