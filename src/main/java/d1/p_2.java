package d1;

import ecc.GaloisField;

/**
 * Polynomial over a {@link GaloisField}; coefficients run from the highest degree down.
 */
public final class p_2 {

  public final GaloisField field;
  public final int[] coefficients;

  public p_2(GaloisField field, int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    int length = coefficients.length;
    // Leading zero terms are dropped, so the monomial 0 stays the single coefficient {0}.
    if (length > 1 && coefficients[0] == 0) {
      int first = 1;
      while (first < length && coefficients[first] == 0) {
        first++;
      }
      if (first == length) {
        this.coefficients = new int[]{0};
      } else {
        this.coefficients = new int[length - first];
        System.arraycopy(coefficients, first, this.coefficients, 0, this.coefficients.length);
      }
    } else {
      this.coefficients = coefficients;
    }
  }
}
