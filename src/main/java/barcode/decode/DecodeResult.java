/*
 * Carries the detector's bit matrix and corner points, plus a mirrored flag and two grid
 * dimensions, as set by the constructor; they are public final and never change afterwards.
 */
package barcode.decode;

import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DetectorResult;

public final class DecodeResult extends DetectorResult {
   public final boolean mirrored;
   public final int gridWidth;
   public final int gridHeight;

   /**
    * Stores the values as given, with no check on sign or range.
    */
   public DecodeResult(BitMatrix bits, ResultPoint[] points, boolean mirrored, int gridWidth, int gridHeight) {
      super(bits, points);
      this.mirrored = mirrored;
      this.gridWidth = gridWidth;
      this.gridHeight = gridHeight;
   }
}
