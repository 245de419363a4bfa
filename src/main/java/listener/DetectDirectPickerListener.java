package listener;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_ElectronicFenceDetectAreaActivity;
import detection.config.ElectronicDenceCfg;

import org.json.JSONException;

/**
 * Detection direction picker, in the order of directionOptions: 0 both ("outAndin"), 1 entering
 * ("in"), 2 leaving ("out").
 */
public final class DetectDirectPickerListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ElectronicFenceDetectAreaActivity activity;
    public final ElectronicDenceCfg config;

    public DetectDirectPickerListener(Gran_ElectronicFenceDetectAreaActivity activity, ElectronicDenceCfg config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            config.json.put("DetectDirection", index == 1 ? "in" : index == 2 ? "out" : "outAndin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
