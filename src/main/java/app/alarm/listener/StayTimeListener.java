package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.config.PresetConfig;
import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanTrackActivity;

public final class StayTimeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_HumanTrackActivity activity;

    public StayTimeListener(Gran_HumanTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        PresetConfig presetConfig = this.activity.peopleDetectData;
        // Options are minutes and are stored as seconds, so an option of 5 writes 300. The index
        // must exist in presetValues.
        int stayTime = (Integer) presetConfig.presetValues.get(i);
        l_2.D0(presetConfig.config, "StayTime", Integer.valueOf(stayTime * 60));
        this.activity.adapter.notifyDataSetChanged();
    }
}
