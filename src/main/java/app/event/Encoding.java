/*
 * Identifies an encoding by its name alone. equals and hashCode both read only name, so two
 * instances with the same name are interchangeable as map keys. name must be non-null for both
 * methods.
 */
package app.event;

import util.StringBuilders;

public final class Encoding {
    public Encoding(String name) {
        this.name = name;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Encoding)) {
            return false;
        }
        return this.name.equals(((Encoding)other).name);
    }

    public final int hashCode() {
        // The result depends only on name, which keeps it in step with equals.
        return this.name.hashCode() ^ 0xF4243;
    }

    public final String toString() {
        return android.support.v4.media.a_2.g(StringBuilders.newBuilder("Encoding{name=\""), this.name, "\"}");
    }

    public final String name;
}
