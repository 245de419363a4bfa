package barcode.upcean;

import f3.RequestBodies;

public abstract class UpcReaderBase extends RequestBodies {
    /**
     * Fixed at 9 for every subclass; final so no subclass can change it.
     */
    @Override // f3.RequestBodies
    public final int getEncodedLength() {
        return 9;
    }
}
