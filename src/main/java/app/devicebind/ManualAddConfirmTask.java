/*
 * Ends a manual add. It disconnects the activity's device, dismisses the activity's dialog and
 * resets bindState to 0. It then shows a non-cancelable warning whose message is this task's
 * deviceId string.
 */
package app.devicebind;

import com.zaltatia.ipc.Activity.Add.Gran_ManualAddActivity;
import com.zaltatia.ipc.R;

import app.device.DeviceManager;
import app.dialog.IndexClickListener;
import app.util.AppUtil;

public final class ManualAddConfirmTask implements Runnable {
    public final Gran_ManualAddActivity activity;
    public final String deviceId;

    public ManualAddConfirmTask(Gran_ManualAddActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        // The disconnect uses the activity's deviceId field, not the string held by this task.
        DeviceManager.instance.disconnectDevice2(this.activity.deviceId);
        this.activity.mDialog.dismiss();
        this.activity.bindState = 0;
        AppUtil.showNonCancelableDialog(this.activity.m_context, this.activity.getString(R.string.string_warning_tip), this.deviceId,
                new IndexClickListener() {
                    @Override
                    public final void didClickedIndex(int index) {
                        // Only index 1 closes the screen, returning result code 1; this listener
                        // does nothing for other indexes.
                        if (index == 1) {
                            activity.setResult(1);
                            activity.finish();
                        }

                    }
                });
    }
}
