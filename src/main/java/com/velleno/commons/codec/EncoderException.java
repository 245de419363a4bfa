package com.velleno.commons.codec;

/**
 * Thrown when a Encoder fails on its input.
 */
public class EncoderException extends Exception {

    public EncoderException(final String message) {
        super(message);
    }
}
