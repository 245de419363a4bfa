package util;

import android.util.Log;

/**
 * String-building helpers: each starts a StringBuilder with the given text; join and
 * appendAndLog finish one.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder e(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    /** The three parts joined, e.g. did + "_" + channel. */
    public static String join(String first, String separator, int number) {
        return first + separator + number;
    }

    /** Appends the number to the builder and logs the text under the tag. */
    public static void appendAndLog(StringBuilder sb, int number, String tag) {
        Log.e(tag, sb.append(number).toString());
    }
}
