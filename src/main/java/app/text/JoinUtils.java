/*
 * Joins the elements of an ItemCollection into one string, with the separator only between
 * elements. There is no prefix or suffix, so an empty collection yields an empty string.
 */
package app.text;

import androidx.appcompat.widget.l_2;

import java.util.Iterator;

public final class JoinUtils
extends TextBase {
    public static String joinToString(ItemCollection itemCollection, CharSequence separator) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append((CharSequence)"");
        int count = 0;
        Iterator iterator = itemCollection.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            // The count goes up before the test, so the separator is written before every element
            // except the first. Three elements get two separators.
            if (++count > 1) {
                stringBuilder.append(separator);
            }
            // Each element is handed, together with the builder, to l_2.i.
            l_2.i(stringBuilder, element, null);
        }
        stringBuilder.append((CharSequence)"");
        String result = stringBuilder.toString();
        return result;
    }
}
