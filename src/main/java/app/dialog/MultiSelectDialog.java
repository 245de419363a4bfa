/*
 * Shows a bottom sheet list of strings with a selection mark on each row and passes the chosen
 * strings to SelectionListener. Each string becomes a SettingItem. The adapter calls back into
 * this class to create and bind row holders, and a row's icon is selected when its string is in
 * selectedItems. The caller's selectedItems list is stored and handed, as the same object, to the
 * item click and confirm listeners, so all three work on one selection.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.R;
import settings.SettingItem;
import settings.SettingsAdapter;
import app.holder.StyledHeaderHolder;
import app.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public final class MultiSelectDialog implements SettingsAdapter.SettingsAdapterListener {

    public Context context;
    public BottomSheetDialog dialog;
    public SelectionListener callback;

    public ListView listView = null;
    public SettingsAdapter adapter = null;
    public ArrayList<SettingItem> items = new ArrayList<>();

    public List<String> selectedItems = new ArrayList<>();

    public MultiSelectDialog(Context context,
                             List<String> allItems,
                             List<String> selectedItems,
                             SelectionListener callback) {
        this.callback = null;
        this.context = context;
        for (int i = 0; i < allItems.size(); i++) {
            // Every row is built as type 9, the only type createViewHolder and bindViewHolder handle.
            items.add(new SettingItem(9, allItems.get(i), false));
        }

        // The list is kept by reference, not copied, so the caller's list object is the one this
        // dialog reads.
        this.selectedItems = selectedItems;
        this.callback = callback;

        int layoutId = R.layout.sub_view_bottom_sheet_list_panel2;
        this.dialog = AppUtil.showBottomSheet(context, layoutId, true);
        // Back does not close the sheet, but a touch outside it does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        View view = dialog.findViewById(R.id.itemList);

        this.listView = (ListView) view;
        this.adapter = new SettingsAdapter(this.context);
        this.adapter.listener = this;
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new ListItemClickListener(this, selectedItems));
        this.adapter.setItems(items);

        view = dialog.findViewById(R.id.dismissButton);
        // Both buttons are looked up in the sheet's own view tree, so these ids must exist in the
        // bottom sheet layout.
        view.setOnClickListener(new DismissClickListener(this));

        view = dialog.findViewById(R.id.confirmButton);
        view.setOnClickListener(new ListConfirmListener(this, selectedItems));
    }

    @Override
    public Object createViewHolder(int position, View view) {
        SettingItem newItem = items.get(position);
        if (newItem.type == 9) {
            return new StyledHeaderHolder(this.context, view, newItem.style);
        }
        // Rows of any other type get no holder, and bindViewHolder skips them.
        return null;
    }

    @Override
    public void bindViewHolder(int position, Object holder) {
        if (holder == null) return;

        SettingItem item = items.get(position);
        if (item == null) return;

        if (item.type!=9) return;

        StyledHeaderHolder styledHeaderHolder = (StyledHeaderHolder) holder;
        styledHeaderHolder.label.setText(item.key);
        // contains compares by equals, so two rows with the same string share one selection state.
        styledHeaderHolder.icon.setSelected(selectedItems.contains(item.key));
    }

    public interface SelectionListener {

        void onConfirm(List<String> selectedItems);

    }
}
