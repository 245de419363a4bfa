/*
 * Orders Strings by String.compareTo; any non-String argument throws ClassCastException.
 */
package app.account;

import java.util.Comparator;

public final class StringComparator implements Comparator {
    @Override // java.util.Comparator
    public final int compare(Object first, Object second) {
        return ((String) first).compareTo((String) second);
    }
}
