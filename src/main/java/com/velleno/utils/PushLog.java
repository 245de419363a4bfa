/*
 * Wraps Android's Log so a message is printed only when its level is at or above a shared static
 * threshold. The threshold starts at Nothing (6), above every level, so nothing is printed until
 * selLevel lowers it.
 */
package com.velleno.utils;

import android.util.Log;

public class PushLog {
    private static int level = PushLog.Nothing;
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int Nothing = 6;


    public static void v(String tag,String msg){
        if (level <= VERBOSE){
            Log.v(tag,msg);
        }
    }
    public static void d(String tag,String msg){
        if (level <= DEBUG){
            Log.d(tag,msg);
        }
    }
    public static void i(String tag,String msg){
        if (level <= INFO){
            Log.i(tag,msg);
        }
    }

    public static void w(String tag,String msg){
        if (level <= WARN){
            Log.w(tag,msg);
        }
    }

    public static void e(String tag,String msg){
        if (level <= ERROR){
            Log.e(tag,msg);
        }
    }

    /**
     * For example, selLevel(INFO) lets i, w and e through and silences v and d.
     */
    public static void selLevel(int level){
        PushLog.level = level;
    }

}
