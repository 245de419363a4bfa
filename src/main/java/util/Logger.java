package util;

/** String helpers of the BLE options and the EasyCam stream keys. */
public final class Logger {
    private Logger() {
    }

    /** A new builder holding the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** The three parts joined, e.g. key + "_" + 0. */
    public static String getPart(String first, String separator, int number) {
        return first + separator + number;
    }
}
