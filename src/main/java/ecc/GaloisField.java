package ecc;

import d1.p_2;

/**
 * <p>This class contains utility methods for performing mathematical operations over
 * the Galois Field GF(929).</p>
 */
public final class GaloisField {

  private static final int SIZE = 929;
  private static final int GENERATOR = 3;
  public static final GaloisField FIELD = new GaloisField();
  public final int[] expTable = new int[SIZE];
  public final int[] logTable = new int[SIZE];
  public final p_2 zero;
  public final p_2 one;

  public GaloisField() {
    int x = 1;
    for (int i = 0; i < SIZE; i++) {
      expTable[i] = x;
      // By Fermat, 3^928 = 1 mod 929, so expTable[928] wraps back to 1.
      x = (x * GENERATOR) % SIZE;
    }
    // Stops at 927 so log(1) stays 0 and is not overwritten by the wrapped last entry. logTable[0]
    // is never read on the shown paths.
    for (int i = 0; i < SIZE - 1; i++) {
      logTable[expTable[i]] = i;
    }
    zero = new p_2(this, new int[]{0});
    one = new p_2(this, new int[]{1});
  }

  /**
   * Builds polynomial -- (coefficient * x^degree).
   */
  public final p_2 buildMonomial(int degree, int coefficient) {
    if (degree < 0) throw new IllegalArgumentException();
    if (coefficient == 0) return zero;
    int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new p_2(this, coefficients);
  }

  /**
   * The inverse of a is 3^(928 - log(a)).
   */
  public final int inverse(int a) {
    if (a == 0) throw new ArithmeticException();
    // Example: inverse(3) = expTable[927] = 3^927, and 3 * 3^927 = 3^928 = 1.
    return expTable[SIZE - logTable[a] - 1];
  }

  /**
   * x * y = 3 ^ (log(x) + log(y))
   */
  public final int multiply(int a, int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Exponents add modulo 928, the order of the multiplicative group.
    return expTable[((logTable[a] + logTable[b]) % (SIZE - 1))];
  }
}
