/*
 * Stores the chosen list index as the state of the model the AI config page holds as current, then
 * rebuilds that page's item list and saves its config.
 */
package app.alarm.listener;

import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIConfigActivity;

public final class AiConfigValueListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AIConfigActivity activity;

    public AiConfigValueListener(Gran_AIConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        this.activity.currentModel.setState(i);
        this.activity.rebuildItemList();
        this.activity.saveConfig();
    }
}
