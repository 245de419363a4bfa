/*
 * Checks whether a buffer starts with bytes 0, 0, 1; buffers shorter than three bytes throw.
 */
package com.welteren.gcd10000.core.utils;

public class AVUtils {

	public static boolean nalPrefix3(byte[] buffer){
		byte[] prefix3 = new byte[]{0, 0, 1};
		boolean ret = (buffer[0] == prefix3[0] &&  buffer[1] == prefix3[1] &&  buffer[2] == prefix3[2]);
		return ret;
	}
}
