/*
 * Wraps Android logging so that each call is printed only when the current level is at or below
 * that call's threshold. The default, Nothing (6), is above ERROR (5), so nothing is logged. For
 * example, setLevel(1) enables every call, while setLevel(4) keeps only w and e.
 */
package com.welteren.gcd10000.core.utils;

import android.util.Log;

public class LogUtilsCore {

	private static final int VERBOSE = 0x1;
	private static final int DEBUG = 0x2;
	private static final int INFO = 0x3;
	private static final int WARN = 0x4;
	private static final int ERROR = 0x5;
	private static final int Nothing = 0x6;
	private static int level = Nothing;
	
	public static void v(String tag, String msg) {
		if (level <= VERBOSE) {
			Log.v(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (level <= DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (level <= INFO) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (level <= WARN) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (level <= ERROR) {
			Log.e(tag, msg);
		}
	}

	public static int getLevel(){
		return level;
	}

	public static void setLevel(int level){
		LogUtilsCore.level = level;
	}
}
