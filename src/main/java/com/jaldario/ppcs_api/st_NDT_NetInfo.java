/*
 * Holds two 16-byte buffers; decodeNulTerminated turns the bytes before the first zero, or the
 * whole array if none, into a default-charset String.
 */
package com.jaldario.ppcs_api;

public final class st_NDT_NetInfo
{
	public byte[] address = new byte[16];
	public byte[] name = new byte[16];

	public static String decodeNulTerminated(byte[] b) {
		int i = 0;
		for (; i < b.length; ++i) {
			if (b[i] == 0) {
				break;
			}
		}
		return i == 0 ? "" : new String(b, 0, i);
	}
}
