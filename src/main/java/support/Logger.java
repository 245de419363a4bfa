package support;

import android.util.Log;

/** String and log helpers of the video view. */
public final class Logger {
    private Logger() {
    }

    /** A new builder holding the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** Appends the number to the builder and logs the text under the tag. */
    public static void appendAndLog(StringBuilder sb, int number, String tag) {
        Log.e(tag, sb.append(number).toString());
    }
}
