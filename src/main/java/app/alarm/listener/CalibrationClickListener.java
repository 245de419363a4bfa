/*
 * Starts PTZ calibration on the device when index 1 of an index-click dialog is chosen; any other
 * index does nothing.
 */
package app.alarm.listener;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanTrackActivity;

import app.dialog.IndexClickListener;

import java.util.Locale;

public final class CalibrationClickListener implements IndexClickListener {
    public final Gran_HumanTrackActivity activity;

    public CalibrationClickListener(Gran_HumanTrackActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didClickedIndex(int i) {
        if (i == 1) {
            // The message puts the number 30 in parentheses between two string resources.
            String message = String.format(Locale.ENGLISH, "%s(%d%s)", new Object[]{this.activity.getString(2131821166), Integer.valueOf(30), this.activity.getString(2131821048)});
            this.activity.mDialog.showMessage(this.activity.m_context, message);
            // The timeout counter is reset before the timer starts so the count begins at zero,
            // and the device command is sent last.
            this.activity.timeoutCounter = 0;
            this.activity.startTimer(1000);
            DevicesManage.getInstance().cmd902(this.activity.deviceInfo.deviceId, "PUT /PTZ/1/Calibration", "");
        }
    }
}
