/*
 * A ListAdapter whose items also name a header, so that items can be grouped under shared headers.
 */
package app.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface HeaderListAdapter
extends ListAdapter {
    /**
     * Items with equal ids are grouped into one section by SectionedListAdapter.
     */
    public long getHeaderId(int position);

    public View getHeaderView(int position, View convertView, ViewGroup parent);
}
