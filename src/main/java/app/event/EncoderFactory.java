/*
 * Builds an Encoder for a given Encoding.
 */
package app.event;

public interface EncoderFactory {
    public Encoder createEncoder(Encoding encoding);
}
