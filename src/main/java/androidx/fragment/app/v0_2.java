package androidx.fragment.app;

/**
 * Arithmetic and string helpers shared by the app's classes.
 */
public final class v0_2 {

    private v0_2() {
    }

    /** Returns the two texts joined. */
    public static String b(String first, String second) {
        return first + second;
    }

    /** Appends the number and the text to the builder and returns the whole text. */
    public static String c(StringBuilder sb, int number, String text) {
        sb.append(number);
        sb.append(text);
        return sb.toString();
    }

    /** Starts a builder with the two texts. */
    public static StringBuilder e(String first, String second) {
        StringBuilder sb = new StringBuilder(first);
        sb.append(second);
        return sb;
    }

    /** Returns (a - b) * scale + offset. */
    public static float a(float a, float b, float scale, float offset) {
        return (a - b) * scale + offset;
    }
}
