/*
 * Wraps a HeaderListAdapter and groups its items into sections by header id. Item queries pass
 * straight through, so positions stay the source's flat positions. Sections are built once in the
 * constructor. They are rebuilt by SourceObserver whenever the source reports a change or an
 * invalidation, and always before this adapter notifies its own observers, so listeners never see
 * stale sections.
 */
package app.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public final class SectionedListAdapter
extends BaseAdapter
implements SectionAdapter {
    public SectionedListAdapter(HeaderListAdapter headerListAdapter) {
        this.source = headerListAdapter;
        // The observer is registered before the first build, so any change the source reports from
        // here on triggers a rebuild.
        this.source.registerDataSetObserver(new SourceObserver());
        this.sections = this.buildSections(this.source);
    }

    @Override
    public final int getCountInSection(int section) {
        // section must lie in 0 to getSectionCount() minus 1, or the array access throws.
        return this.sections[section].count;
    }

    // Groups items by header id; each section remembers the position of its first item
    public final Section[] buildSections(HeaderListAdapter headerListAdapter) {
        // The map finds the section for an id already seen, and the list keeps sections in order
        // of first appearance. Items whose ids are not next to each other still join one section.
        // For example, ids 5, 5, 7, 5 give a section at position 0 with count 3, then a section at
        // position 2 with count 1. An empty source gives an empty array.
        HashMap<Long, Section> hashMap = new HashMap<Long, Section>();
        ArrayList<Section> arrayList = new ArrayList<Section>();
        for (int i = 0; i < headerListAdapter.getCount(); ++i) {
            Section section;
            long headerId = headerListAdapter.getHeaderId(i);
            Section current = section = (Section)hashMap.get(headerId);
            if (section == null) {
                // The section's position is the index of the first item with this id.
                current = new Section(i);
                arrayList.add(current);
            }
            int count = current.count + 1;
            current.count = count;
            hashMap.put(headerId, current);
        }
        return arrayList.toArray(new Section[arrayList.size()]);
    }

    @Override
    public final int getSectionCount() {
        return this.sections.length;
    }

    @Override
    public final View getSectionView(int section, View convertView, ViewGroup parent) {
        // Asks the source for a header by using the first item's position in that section.
        return this.source.getHeaderView(this.sections[section].position, convertView, parent);
    }

    /**
     * Positions here are flat source positions, not offsets within a section.
     */
    @Override
    public final Object getItem(int position) {
        return this.source.getItem(position);
    }

    @Override
    public final int getCount() {
        return this.source.getCount();
    }

    public final long getItemId(int position) {
        return this.source.getItemId(position);
    }

    public final int getItemViewType(int position) {
        return this.source.getItemViewType(position);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        return this.source.getView(position, convertView, parent);
    }

    public final int getViewTypeCount() {
        return this.source.getViewTypeCount();
    }

    public final boolean hasStableIds() {
        return this.source.hasStableIds();
    }

    /**
     * Replaced as a whole on each rebuild, never changed in place.
     */
    public Section[] sections;
    public HeaderListAdapter source;

    public final class SourceObserver
    extends DataSetObserver {
        @Override
        public final void onChanged() {
            SectionedListAdapter sectionedListAdapter = SectionedListAdapter.this;
            // The rebuild comes before the notification so observers read the new sections.
            sectionedListAdapter.sections = sectionedListAdapter.buildSections(sectionedListAdapter.source);
            SectionedListAdapter.this.notifyDataSetChanged();
        }

        @Override
        public final void onInvalidated() {
            SectionedListAdapter sectionedListAdapter = SectionedListAdapter.this;
            // Rebuilt here as well, so sections match whatever the source now holds.
            sectionedListAdapter.sections = sectionedListAdapter.buildSections(sectionedListAdapter.source);
            SectionedListAdapter.this.notifyDataSetInvalidated();
        }
    }

    /**
     * count starts at 0 and buildSections raises it once for each item whose header id matches,
     * the first item included.
     */
    public final class Section {
        public int count;
        public int position;

        public Section(int position) {
            this.position = position;
            this.count = 0;
        }
    }
}
