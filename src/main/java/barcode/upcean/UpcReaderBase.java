/*
 * Fixes the default margin at 9 for the one-dimensional code writers that extend it.
 */
package barcode.upcean;

import com.google.zxing.oned.OneDimensionalCodeWriter;

public abstract class UpcReaderBase extends OneDimensionalCodeWriter {
    @Override // com.google.zxing.oned.OneDimensionalCodeWriter
    public final int getDefaultMargin() {
        return 9;
    }
}
