package helper;

import android.util.Log;

/** String and log helpers of the video decoders. */
public final class Logger {
    private Logger() {
    }

    /** A new builder holding the text. */
    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    /** A new builder holding the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** The three parts joined, e.g. did + "_" + channel. */
    public static String join(String first, String separator, int number) {
        return first + separator + number;
    }

    /** The three parts joined, e.g. did + "_" + 10000. */
    public static String splitKey(String first, String separator, int number) {
        return first + separator + number;
    }

    /** Appends the number to the builder and logs the text under the tag. */
    public static void appendAndLog(StringBuilder sb, int number, String tag) {
        Log.e(tag, sb.append(number).toString());
    }
}
