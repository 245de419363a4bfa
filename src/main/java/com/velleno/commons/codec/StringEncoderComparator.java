/*
 * Orders objects by comparing the values the given StringEncoder produces for them.
 */
package com.velleno.commons.codec;

import java.util.Comparator;

/**
 * Compares Strings using a {@link StringEncoder}.
 */
@SuppressWarnings("unchecked")
public class StringEncoderComparator implements Comparator {
    
    private final StringEncoder stringEncoder;

    /**
     * @deprecated Do not use
     */
    @Deprecated
    public StringEncoderComparator() {
        this.stringEncoder = null;
    }
    
    public StringEncoderComparator(final StringEncoder stringEncoder) {
        this.stringEncoder = stringEncoder;
    }

    /**
     * Both encoded values must be Comparable. If either encoding throws EncoderException, the pair
     * is treated as equal and 0 is returned.
     */
    public int compare(final Object o1, final Object o2) {
        
        int compareCode = 0;
        try {
            final Comparable str1 = (Comparable) this.stringEncoder.encode(o1);
            final Comparable str2 = (Comparable) this.stringEncoder.encode(o2);
            compareCode = str1.compareTo(str2); 
        } catch (final EncoderException ee) {
            compareCode = 0;
        }
        return compareCode;
    }
}
