/*
 * Runnable that starts the manual-add bind configuration with the activity's old encrypt.
 */
package app.devicebind;

import com.zaltatia.ipc.Activity.Add.Gran_ManualAddActivity;

public final class VerifyOldEncryptManualTask implements Runnable {
    public final Gran_ManualAddActivity activity;
    public final String deviceId;

    public VerifyOldEncryptManualTask(Gran_ManualAddActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        // The encrypt is read when run, not when constructed, so the latest stored value is used.
        this.activity.startBindConfig(this.deviceId, this.activity.oldEncrypt);
    }
}
