/*
 * Handles the audio source list on the general audio alarm page: the first entry opens the custom
 * audio page for the current device and channel, and any other entry sets the audio type by name,
 * then refreshes the items and saves the settings.
 */
package app.alarm.listener;

import android.os.Bundle;

import app.dialog.ListDialog;
import app.util.AppUtil;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_CustomAudioActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_GeneralAudioAlarmActivity;

import java.util.List;

public final class GeneralAudioSourceListener implements ListDialog.ItemSelectedCallback {
    public final Gran_GeneralAudioAlarmActivity activity;
    /**
     * Names in dialog order; choice i reads entry i, so this list must line up with the dialog
     * rows.
     */
    public final List items;

    public GeneralAudioSourceListener(Gran_GeneralAudioAlarmActivity activity, List list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        // Index 0 opens the custom audio page
        if (i == 0) {
            Bundle bundle = new Bundle();
            bundle.putString("devid", this.activity.deviceInfo.deviceId);
            bundle.putInt("channelID", this.activity.channelId);
            // The shared config goes into the custom audio page's static field before that page is
            // started, so it is in place when the page opens.
            Gran_CustomAudioActivity.audioConfig = this.activity.audioAlarmConfig;
            AppUtil.startActivity(this.activity.m_context, Gran_CustomAudioActivity.class, bundle);
            return;
        }
        this.activity.audioAlarmConfig.setAudioType((String) this.items.get(i));
        this.activity.refreshItems();
        this.activity.saveSettings();
    }
}
