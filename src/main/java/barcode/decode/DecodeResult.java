package barcode.decode;

import common.BitMatrix;

import d1.p_2;

import zxing.ResultPoint;

/**
 * Carries the bits and points plus whether the read was mirrored and the grid's dimensions.
 */
public final class DecodeResult extends p_2 {
   public final boolean mirrored;
   public final int gridWidth;
   public final int gridHeight;

   public DecodeResult(BitMatrix bits, ResultPoint[] points, boolean mirrored, int gridWidth, int gridHeight) {
      super(bits, points, 4);
      this.mirrored = mirrored;
      this.gridWidth = gridWidth;
      this.gridHeight = gridHeight;
   }
}
