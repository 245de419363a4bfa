/*
 * Wheel adapter that serves the strings of a given list by index.
 */
package app.datetime;

import java.util.ArrayList;
import java.util.List;

/**
 * List Wheel adapter.
 */
public final class ListWheelAdapter implements WheelAdapter {

    /**
     * The empty default is replaced by the constructor's list, which is stored as given, not
     * copied.
     */
    public List<String> items = new ArrayList<>();

    /**
     * Constructor
     */
    public ListWheelAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public String getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getMaxTextLength() {
        return items.size();
    }
}
