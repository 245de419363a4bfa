package app.settings.callbacks;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import java.util.List;

public final class IrCutListListener implements ListDialog.ItemSelectedCallback {
    public final Gran_IRCutInfoActivity activity;
    public final List items;

    public IrCutListListener(Gran_IRCutInfoActivity activity2, List list) {
        this.activity = activity2;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        // The item string is passed as the mode display name, so i must be within items. The
        // cells are refreshed after setModeByDisplayName so they reflect the new mode.
        this.activity.settings.setModeByDisplayName((String) this.items.get(i));
        this.activity.refreshCells();
    }
}
