package listener;

import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.DetectArea.Gran_ElectronicFenceDetectAreaActivity;
import detection.config.OffDutyDetectCfg;

import org.json.JSONException;

/**
 * Off-duty time picker: the options are 0 to 10 minutes; the device stores seconds.
 */
public final class OffDutyTimePickerListener implements ListDialog.ItemSelectedCallback {
    public final Gran_ElectronicFenceDetectAreaActivity activity;
    public final OffDutyDetectCfg config;

    public OffDutyTimePickerListener(Gran_ElectronicFenceDetectAreaActivity activity, OffDutyDetectCfg config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onItemSelected(int index) {
        try {
            config.json.put("OffDutyTime", index * 60);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.adapter.notifyDataSetChanged();
    }
}
