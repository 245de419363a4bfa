/*
 * Sends a PTZ calibration command to the device when the confirmation's button at index 1 is
 * clicked.
 */
package app.settings.callbacks;

import com.welteren.gcd10000.core.global.DevicesManage;
import app.dialog.IndexClickListener;
import com.zaltatia.ipc.Activity.Setting.Gran_PTZConfigActivity;

public final class PtzCalibrationClickListener implements IndexClickListener {
    public final Gran_PTZConfigActivity activity;

    public PtzCalibrationClickListener(Gran_PTZConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didClickedIndex(int index) {
        if (index == 1) {
            // The path is fixed to PTZ 1 and the body is empty. Other indices send nothing.
            DevicesManage.getInstance().cmd902(this.activity.deviceInfo.deviceId, "PUT /PTZ/1/Calibration", "");
        }
    }
}
