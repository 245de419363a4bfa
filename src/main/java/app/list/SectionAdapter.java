/*
 * A ListAdapter whose items are also split into sections, each of which can draw its own header
 * view.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface SectionAdapter
extends ListAdapter {
    /**
     * Returns how many items belong to the given section index.
     */
    public int getCountInSection(int section);

    public int getSectionCount();

    public View getSectionView(int section, View convertView, ViewGroup parent);
}
