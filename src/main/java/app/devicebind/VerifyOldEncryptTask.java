/*
 * Runnable that requests the binding configuration with the activity's old encrypt.
 */
package app.devicebind;

import com.zaltatia.ipc.Activity.Add.Gran_BindingDeviceActivity;

public final class VerifyOldEncryptTask implements Runnable {
    public final Gran_BindingDeviceActivity activity;
    public final String deviceId;

    public VerifyOldEncryptTask(Gran_BindingDeviceActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public final void run() {
        // The encrypt is read when run, not when constructed, so the latest stored value is used.
        this.activity.requestBindConfig(this.deviceId, this.activity.oldEncrypt);
    }
}
