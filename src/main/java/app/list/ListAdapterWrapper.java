/*
 * Presents a plain ListAdapter as a SectionAdapter that has no sections. Item calls are forwarded
 * to the wrapped adapter. An observer registered in the constructor passes the wrapped adapter's
 * change and invalidate events on to this adapter's own observers. The wrapped adapter may be
 * null: getCount then returns 0, getItem returns null, getViewTypeCount returns 1 and hasStableIds
 * returns false.
 */
package app.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public final class ListAdapterWrapper
extends BaseAdapter
implements SectionAdapter {
    public ListAdapterWrapper(ListAdapter listAdapter) {
        // The observer is created before the null check so the field is set even when there is
        // nothing to register it on.
        this.observer = new DataSetObserver() {
            @Override
            public final void onChanged() {
                ListAdapterWrapper.this.notifyDataSetChanged();
            }

            @Override
            public final void onInvalidated() {
                ListAdapterWrapper.this.notifyDataSetInvalidated();
            }
        };
        this.adapter = listAdapter;
        if (listAdapter != null) {
            listAdapter.registerDataSetObserver(this.observer);
        }
    }

    @Override
    public final int getCount() {
        ListAdapter listAdapter = this.adapter;
        if (listAdapter == null) {
            return 0;
        }
        return listAdapter.getCount();
    }

    @Override
    public final Object getItem(int position) {
        ListAdapter listAdapter = this.adapter;
        if (listAdapter == null) {
            return null;
        }
        return listAdapter.getItem(position);
    }

    /**
     * Every section query reports nothing, since this wrapper defines no sections.
     */
    @Override
    public final int getCountInSection(int section) {
        return 0;
    }

    @Override
    public final int getSectionCount() {
        return 0;
    }

    @Override
    public final View getSectionView(int section, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * Unlike the methods above, this and the next two methods forward with no null check, so they
     * need a non-null adapter.
     */
    public final long getItemId(int position) {
        return this.adapter.getItemId(position);
    }

    public final int getItemViewType(int position) {
        return this.adapter.getItemViewType(position);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        return this.adapter.getView(position, convertView, parent);
    }

    public final int getViewTypeCount() {
        ListAdapter listAdapter = this.adapter;
        if (listAdapter == null) {
            // Returns 1 rather than 0 because Android list views require at least one view type.
            return 1;
        }
        return listAdapter.getViewTypeCount();
    }

    public final boolean hasStableIds() {
        ListAdapter listAdapter = this.adapter;
        if (listAdapter == null) {
            return false;
        }
        return listAdapter.hasStableIds();
    }

    /**
     * The observer is registered only on the adapter given to the constructor.
     */
    public ListAdapter adapter;
    public DataSetObserver observer;
}
