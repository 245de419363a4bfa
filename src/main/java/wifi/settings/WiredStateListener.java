/*
 * Turns a choice from a list dialog into the enabled state of a wired setting, then refreshes the
 * activity's list.
 */
package wifi.settings;

import com.zaltatia.ipc.Activity.Setting.Network.Gran_WiredActivity;

import app.dialog.ListDialog;

public final class WiredStateListener implements ListDialog.ItemSelectedCallback {

    public final Gran_WiredActivity activity;

    public WiredStateListener(Gran_WiredActivity gran_WiredActivity) {
        activity = gran_WiredActivity;
    }

    @Override // app.dialog.ListDialog.ItemSelectedCallback
    public final void onItemSelected(int which) {
        // Item 0 enables the setting and any other index disables it; the adapter refresh makes
        // the list show the new state.
        activity.viewModel.setEnabled(which == 0);
        activity.adapter.notifyDataSetChanged();
    }
}
