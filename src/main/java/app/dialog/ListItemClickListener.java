/*
 * Click handler that toggles a tapped SettingItem's key in the shared selection list and redraws
 * the MultiSelectDialog's list.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import settings.SettingItem;

import java.util.List;

public final class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    public final MultiSelectDialog host;
    public final List selectedItems;

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        SettingItem setting = (SettingItem) host.items.get(i);
        // Only items of type 9 toggle, and taps on other types change nothing. A present key is
        // removed and an absent one added, so this code never adds a duplicate.
        if(setting.type == 9) {
            if(selectedItems.contains(setting.key))
                selectedItems.remove(setting.key);
            else
                selectedItems.add(setting.key);
            host.adapter.notifyDataSetChanged();
        }
    }

    public ListItemClickListener(MultiSelectDialog multiselectdialog, List list) {
        host = multiselectdialog;
        selectedItems = list;
    }
}
