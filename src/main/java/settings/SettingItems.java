package settings;

import java.util.ArrayList;

/**
 * Builds the rows of a settings list.
 */
public final class SettingItems {

    private SettingItems() {
    }

    /** Adds a row of the given type, key and style to the end of the list. */
    public static void addItem(int type, String key, int style, ArrayList<? super SettingItem> items) {
        items.add(new SettingItem(type, key, style));
    }
}
