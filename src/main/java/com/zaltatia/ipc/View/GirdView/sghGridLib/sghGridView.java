package com.zaltatia.ipc.View.GirdView.sghGridLib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

import app.list.HeaderListAdapter;
import app.list.ListAdapterWrapper;
import app.list.SectionAdapter;
import app.list.SectionedListAdapter;

/**
 * A grid with section headers: each section starts on a new row with its header drawn across the
 * grid's width, followed by its items. An adapter with header ids (HeaderListAdapter) is split
 * into sections by SectionedListAdapter; a plain adapter shows without headers. Item click
 * listeners get the position in the caller's adapter; headers and empty cells are not clickable.
 */
public class sghGridView extends GridView {
    private SectionAdapter sections;
    private LayoutAdapter layoutAdapter;
    private int columns = 1;

    public sghGridView(Context context) {
        this(context, null);
    }

    public sghGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Headers draw past their own cell, over the empty cells beside them.
        setClipChildren(false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter == null) {
            sections = null;
            layoutAdapter = null;
            super.setAdapter(null);
            return;
        }
        if (adapter instanceof HeaderListAdapter) {
            sections = new SectionedListAdapter((HeaderListAdapter) adapter);
        } else if (adapter instanceof SectionAdapter) {
            sections = (SectionAdapter) adapter;
        } else {
            sections = new ListAdapterWrapper(adapter);
        }
        layoutAdapter = new LayoutAdapter();
        super.setAdapter(layoutAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int n = Math.max(getNumColumns(), 1);
        if (n != columns) {
            columns = n;
            if (layoutAdapter != null) {
                layoutAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : (parent, view, position, id) -> {
            int source = sourcePosition(position);
            if (source >= 0) listener.onItemClick(parent, view, source, id);
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : (parent, view, position, id) -> {
            int source = sourcePosition(position);
            return source >= 0 && listener.onItemLongClick(parent, view, source, id);
        });
    }

    private int sourcePosition(int position) {
        if (layoutAdapter == null || position < 0 || position >= layoutAdapter.cells.size()) return -1;
        Cell cell = layoutAdapter.cells.get(position);
        return cell.kind == Cell.ITEM ? cell.index : -1;
    }

    private static final class Cell {
        static final int ITEM = 0;
        static final int HEADER = 1;
        static final int EMPTY = 2;
        final int kind;
        /** Source position for items, section number for headers. */
        final int index;

        Cell(int kind, int index) {
            this.kind = kind;
            this.index = index;
        }
    }

    /** Holds a header view at the width of the whole grid inside a one-column cell. */
    private final class HeaderCell extends FrameLayout {
        HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (child == null) {
                setMeasuredDimension(width, 0);
                return;
            }
            int full = sghGridView.this.getWidth() - sghGridView.this.getPaddingLeft() - sghGridView.this.getPaddingRight();
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(full, width), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(width, child.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    /**
     * An empty cell is as tall as the header or item that starts its row: the grid lays out the
     * row from that cell and starts the next row below the row's last cell.
     */
    private final class EmptyCell extends View {
        int column;

        EmptyCell(Context context) {
            super(context);
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            View first = sghGridView.this.getChildAt(sghGridView.this.indexOfChild(this) - column);
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), first == null || first == this ? 0 : first.getMeasuredHeight());
        }
    }

    private final class LayoutAdapter extends BaseAdapter {
        final ArrayList<Cell> cells = new ArrayList<>();

        private final SectionAdapter source = sections;
        private int observers;
        private final DataSetObserver observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };

        LayoutAdapter() {
            build();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver o) {
            super.registerDataSetObserver(o);
            if (observers++ == 0) {
                source.registerDataSetObserver(observer);
                build();
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver o) {
            super.unregisterDataSetObserver(o);
            if (--observers == 0) source.unregisterDataSetObserver(observer);
        }

        void build() {
            cells.clear();
            int count = sections.getSectionCount();
            if (count == 0) {
                for (int i = 0; i < sections.getCount(); i++) cells.add(new Cell(Cell.ITEM, i));
                return;
            }
            int position = 0;
            for (int s = 0; s < count; s++) {
                cells.add(new Cell(Cell.HEADER, s));
                for (int c = 1; c < columns; c++) cells.add(new Cell(Cell.EMPTY, s));
                int inSection = sections.getCountInSection(s);
                for (int i = 0; i < inSection; i++) cells.add(new Cell(Cell.ITEM, position++));
                int rest = inSection % columns;
                for (int c = rest == 0 ? columns : rest; c < columns; c++) cells.add(new Cell(Cell.EMPTY, s));
            }
        }

        @Override
        public void notifyDataSetChanged() {
            build();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cells.size();
        }

        @Override
        public Object getItem(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM ? sections.getItem(cell.index) : null;
        }

        @Override
        public long getItemId(int position) {
            Cell cell = cells.get(position);
            return cell.kind == Cell.ITEM ? sections.getItemId(cell.index) : -1;
        }

        @Override
        public boolean isEnabled(int position) {
            return cells.get(position).kind == Cell.ITEM;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return sections.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            Cell cell = cells.get(position);
            if (cell.kind == Cell.ITEM) return sections.getItemViewType(cell.index);
            return sections.getViewTypeCount() + (cell.kind == Cell.HEADER ? 0 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Cell cell = cells.get(position);
            if (cell.kind == Cell.ITEM) {
                return sections.getView(cell.index, convertView, parent);
            }
            if (cell.kind == Cell.HEADER) {
                HeaderCell holder = convertView instanceof HeaderCell ? (HeaderCell) convertView : new HeaderCell(parent.getContext());
                View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
                View header = sections.getSectionView(cell.index, old, holder);
                if (header != old) {
                    holder.removeAllViews();
                    if (header != null) holder.addView(header);
                }
                return holder;
            }
            EmptyCell empty = convertView instanceof EmptyCell ? (EmptyCell) convertView : new EmptyCell(parent.getContext());
            empty.column = position % columns;
            // Measured anew when reused: its row may now start with a cell of another height.
            empty.forceLayout();
            return empty;
        }
    }
}
