/*
 * Shared helpers: logging wrappers that print only while isShowLog is true, little-endian
 * conversions between short or int values and byte arrays, a sleep that swallows interruption, and
 * date formatting.
 */
package com.welteren.gcd10000.core.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Global switch read on every call of the log methods; it is false by default, so all of their
     * output is suppressed until it is set.
     */
    public static Boolean isShowLog = false;
    public static String TAG = "DONG_YUV";

    public static void LOGD(String msg) {
        if (isShowLog) {
            Log.d(TAG, msg);
        }
    }

    public static void LOGE(String msg) {
        if (isShowLog) {
            Log.e(TAG, msg);
        }
    }

    public static void LOGE(String msg, Throwable e) {
        if (isShowLog) {
            Log.e(TAG, msg, e);
        }
    }

    public static void showLog(int logType, String tag, String msg) {
        if (isShowLog) {
            Log.println(logType, tag, msg);
        }
    }

    public static void showLog(int logType, String tag, String msg, Throwable e) {
        if (isShowLog) {
            Log.println(logType, tag, msg + "\n" + Log.getStackTraceString(e));
        }
    }

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }

    /**
     * short到字节数组的转换.
     */
    public static byte[] shortToByte(short number) {
        // Writes the low byte first: 0x1234 gives {0x34, 0x12}.
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < 2; i++) {
            b[i] = new Integer(temp & 0xff).byteValue();// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    /**
     * byte数组到short的转换.
     */
    public static short byteToShort(byte[] b) {
        // Inverse of shortToByte: b must hold at least two elements, with b[0] as the low byte.
        // Masking with 0xff stops sign extension, so {0x34, 0x12} gives 0x1234.
        short s0 = (short) (b[0] & 0xff);// 最低位
        short s1 = (short) (b[1] & 0xff);
        s1 <<= 8;
        return (short) (s0 | s1);
    }

    /**
     * @param number to transform
     * @return little array
     */
    public static final byte[] intToByteArrayLittle(int number)
    {
        // Unsigned shifts, least significant byte first: 0x01020304 gives {0x04, 0x03, 0x02,
        // 0x01}.
        return new byte[] {
                (byte) number,
                (byte) (number >>> 8),
                (byte) (number >>> 16),
                (byte) (number >>> 24) };
    }

    public static void sleepThread(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption is only printed, so the caller returns early without seeing it and
            // the thread's interrupt flag stays cleared.
            e.printStackTrace();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDate(Date date, String format) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads; Locale.ENGLISH keeps month and day names the same whatever the device locale.
        return new SimpleDateFormat(format, Locale.ENGLISH).format(date);
    }
}
