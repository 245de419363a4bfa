package listener;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_ElectronicFenceDetectAreaActivity;
import detection.config.ElectronicDenceCfg;

import org.json.JSONException;

/**
 * Detect target picker: index 0 vehicles ("car"), any other index people ("human").
 */
public final class DetectTargetPickerListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ElectronicFenceDetectAreaActivity activity;
    public final ElectronicDenceCfg config;

    public DetectTargetPickerListener(Gran_ElectronicFenceDetectAreaActivity activity, ElectronicDenceCfg config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            config.json.put("DetectTarget", index == 0 ? "car" : "human");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
