/*
 * Turns a choice from a list dialog into the wireless enabled state, then refreshes the activity's
 * list.
 */
package wifi.settings;

import com.zaltatia.ipc.Activity.Setting.Network.Gran_WirelessActivity;

import app.dialog.ListDialog;

public final class WirelessStateListener implements ListDialog.ItemSelectedCallback {

    public final Gran_WirelessActivity activity;

    public WirelessStateListener(Gran_WirelessActivity gran_WirelessActivity) {
        activity = gran_WirelessActivity;
    }

    @Override // app.dialog.ListDialog.ItemSelectedCallback
    public final void onItemSelected(int which) {
        // Index 0 means enabled and every other index means disabled; the adapter refresh is what
        // makes the change visible.
        activity.wirelessModel.setEnabled(which == 0);
        activity.adapter.notifyDataSetChanged();
    }
}
