package listener;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_ElectronicFenceDetectAreaActivity;
import detection.config.ElectronicDenceCfg;

import org.json.JSONException;

/**
 * Alarm mode picker: 0 alarms by crossing direction ("ByDirection"), 1 by time spent inside the area
 * ("ByDuration"). The rows differ per mode, so the list is rebuilt.
 */
public final class AlarmModePickerListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ElectronicFenceDetectAreaActivity activity;
    public final ElectronicDenceCfg config;

    public AlarmModePickerListener(Gran_ElectronicFenceDetectAreaActivity activity, ElectronicDenceCfg config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            config.json.put("AlarmMode", index == 0 ? "ByDirection" : "ByDuration");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.refreshItems();
    }
}
