package app.event;

/**
 * Turns events into the bytes of one {@link Encoding}; made by an {@link EncoderFactory}.
 */
public interface Encoder {
}
