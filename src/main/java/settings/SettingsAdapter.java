package settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for settings screens. Each row is inflated from the layout of its item's cell
 * type; the listener builds a holder for each new row (kept as the row's tag) and fills the row
 * for every position shown.
 */
public class SettingsAdapter extends BaseAdapter {

    /** Builds and fills the rows; position indexes the list given to setItems. */
    public interface SettingsAdapterListener {
        Object createViewHolder(int position, View row);

        void bindViewHolder(int position, Object holder);
    }

    // Cell types with a row layout of their own, and that layout at the same index. Any other
    // type (a blank row) gets the last layout, an empty row.
    public static final int[] TYPES = {1, 2, 7, 8, 9, 10, 11, 12, 14, 17, 19, 20, 28, 34, 36, 37, 38, 39, 40};
    public static final int[] LAYOUTS = {2131493120, 2131493121, 2131493122, 2131493123, 2131493124,
            2131493125, 2131493126, 2131493127, 2131493128, 2131493129, 2131493130, 2131493131,
            2131493132, 2131493133, 2131493134, 2131493135, 2131493136, 2131493137, 2131493138,
            2131493139};

    public final Context context;
    public List items = new ArrayList();
    public SettingsAdapterListener listener;

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    /** Shows the given list; the adapter keeps this list, so later changes need notifyDataSetChanged. */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return LAYOUTS.length;
    }

    // Rows are only reused for items of the same cell type, so a reused row keeps a fitting holder.
    @Override
    public int getItemViewType(int position) {
        int type = ((SettingItem) items.get(position)).type;
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return i;
            }
        }
        return TYPES.length;
    }

    // Split rows (type 17) are dividers: only the other rows take a tap.
    @Override
    public boolean isEnabled(int position) {
        return ((SettingItem) items.get(position)).type != 17;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(LAYOUTS[getItemViewType(position)], parent, false);
            row.setTag(listener == null ? null : listener.createViewHolder(position, row));
        }
        if (listener != null) {
            listener.bindViewHolder(position, row.getTag());
        }
        return row;
    }
}
