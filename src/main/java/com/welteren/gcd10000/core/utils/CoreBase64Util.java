/*
 * Declares an empty utility class with no fields or methods.
 */
package com.welteren.gcd10000.core.utils;

public class CoreBase64Util {
}
