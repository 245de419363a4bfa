package app.text;

import java.util.Iterator;

/**
 * Items that can be walked in order.
 */
public interface ItemCollection {
    Iterator iterator();
}
