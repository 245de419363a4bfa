package listener;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_ElectronicFenceDetectAreaActivity;
import detection.config.ElectronicDenceCfg;

import org.json.JSONException;

/**
 * Intrusion duration picker: the options are 0 to 60 seconds, so the index is the duration.
 */
public final class IntrusionDurationPickerListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ElectronicFenceDetectAreaActivity activity;
    public final ElectronicDenceCfg config;

    public IntrusionDurationPickerListener(Gran_ElectronicFenceDetectAreaActivity activity, ElectronicDenceCfg config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            config.json.put("IntrusionDuration", index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
