package logging;

import android.util.Log;

/**
 * The app's tag/message log: every file that logs under a tag calls it, whatever name it imports.
 */
public final class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void write(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void h(String tag, String msg) {
        Log.d(tag, msg);
    }

    /** A new builder holding the text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** The three parts joined, e.g. did + "_" + channel. */
    public static String join(String first, String separator, int number) {
        return first + separator + number;
    }

    /** Appends the number to the builder and logs the text under the tag. */
    public static void logInt(StringBuilder sb, int number, String tag) {
        Log.e(tag, sb.append(number).toString());
    }

    /** Appends the number to the builder and logs the text under the tag. */
    public static void appendLog(StringBuilder sb, int number, String tag) {
        Log.e(tag, sb.append(number).toString());
    }
}
