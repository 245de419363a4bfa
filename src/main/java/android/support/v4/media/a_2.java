package android.support.v4.media;

import com.welteren.gcd10000.core.utils.LogUtilsCore;

/**
 * String-building helpers shared by the app's classes.
 */
public final class a_2 {

    private a_2() {
    }

    /** Returns the text followed by the number. */
    public static String d(String text, int number) {
        return text + number;
    }

    /** Logs the message followed by the number under the tag. */
    public static void i(String msg, int value, String tag) {
        LogUtilsCore.e(tag, msg + value);
    }

    /** Appends both texts to the builder and returns the whole text. */
    public static String g(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }
}
