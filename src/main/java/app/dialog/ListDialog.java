/*
 * Shows a list of strings in a bottom sheet, marks the row equal to the current value, and reports
 * the tapped row's position to a callback. Each string becomes a type-11 SettingItem.
 * SettingsAdapter obtains and fills row holders through createViewHolder and bindViewHolder, and
 * ListItemClickListener2 handles taps.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zaltatia.ipc.R;

import java.util.ArrayList;
import java.util.List;

import app.holder.LabelHolder;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.util.AppUtil;

public final class ListDialog implements SettingsAdapter.SettingsAdapterListener {
    /**
     * Context.
     */
    public Context context;
    /**
     * Bottom sheet dialog.
     */
    public BottomSheetDialog dialog;
    /**
     * ListView.
     */
    public ListView listView = null;
    /**
     * SettingsAdapter.
     */
    public SettingsAdapter adapter = null;
    /**
     * List items.
     */
    public ArrayList<SettingItem> items = new ArrayList<>();

    public ArrayList<Boolean> unusedItems = null;

    public String selectedValue;

    public ItemSelectedCallback callback = null;

    public ListDialog(
            Context context,
            List<String> textList,
            String current,
            ItemSelectedCallback callback
    ) {
        this.context = context;
        for (int i = 0; i < textList.size(); i++) {
            // Type 11 is the only type this dialog creates and the only one its holder methods
            // handle.
            this.items.add(new SettingItem(11, textList.get(i), false));
        }

        this.selectedValue = current;
        this.callback = callback;

        this.dialog = AppUtil.showBottomSheet(
                context,
                R.layout.dialog_list,
                true
        );
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(true);

        this.listView = dialog.findViewById(R.id.list);

        this.adapter = new SettingsAdapter(this.context);
        // The adapter obtains its row holders from this dialog through this listener.
        this.adapter.listener = this;

        this.listView.setAdapter(this.adapter);

        this.listView.setOnItemClickListener(new ListItemClickListener2(this));

        adapter.setItems(items);
    }

    @Override
    public Object createViewHolder(int position, View convertView) {
        SettingItem item = this.items.get(position);

        switch (item.type) {
            case 11:
                return new LabelHolder(convertView);
        }

        // Any other type yields no holder, and bindViewHolder then returns early for that row.
        return null;
    }

    @Override
    public void bindViewHolder(int position, Object h) {
        if (h == null)
            return;

        SettingItem item = this.items.get(position);
        if (item == null)
            return;

        switch (item.type) {
            case 11:
                LabelHolder labelHolder = (LabelHolder) h;

                labelHolder.labelView.setText(item.key);

                // Matching is by string equality. With textList [A, B, A] and current A, rows 0
                // and 2 both take the primary color. A null current leaves every row in the label
                // color.
                if ((this.selectedValue != null) && (item.key.equals(this.selectedValue)))
                    labelHolder.labelView.setTextColor(this.context.getColor(R.color.colorPrimary));
                else labelHolder.labelView.setTextColor(this.context.getColor(R.color.colorLabel));

                break;
        }
    }

    public interface ItemSelectedCallback {
        /**
         * The index is the row position, which equals the index in textList because items are
         * added in that order.
         */
        void onItemSelected(int selectedIndex);
    }
}
