/*
 * Opens the mode dialog of the IR-cut screen when index 1 is clicked; every other index is
 * ignored.
 */
package app.settings.callbacks;

import app.dialog.IndexClickListener;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

public final class IrCutClickListener implements IndexClickListener {
    public final Gran_IRCutInfoActivity activity;

    public IrCutClickListener(Gran_IRCutInfoActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void didClickedIndex(int i) {
        if (i == 1) {
            this.activity.showModeDialog();
        }
    }
}
