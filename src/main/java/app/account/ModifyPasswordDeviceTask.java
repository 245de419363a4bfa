/*
 * Changes a device's password on a worker thread. It passes the device id and username of the
 * activity's device, with the old and new passwords, to DevicesManage.modifyPwd. Nothing here
 * waits for a result or reports one.
 */
package app.account;

import app.device.DeviceInfo;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Login.Gran_ModifyUserPwdActivity;

public final class ModifyPasswordDeviceTask implements Runnable {
    public final Gran_ModifyUserPwdActivity activity;
    public final String newPassword;
    public final String oldPassword;

    public ModifyPasswordDeviceTask(Gran_ModifyUserPwdActivity modifyActivity, String oldPwd, String newPwd) {
        this.activity = modifyActivity;
        this.oldPassword = oldPwd;
        this.newPassword = newPwd;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DevicesManage instance = DevicesManage.getInstance();
        // The device is read from the activity when the task runs, so it must be set before the
        // thread starts, or the field access throws.
        DeviceInfo deviceInfo = this.activity.device;
        instance.modifyPwd(deviceInfo.deviceId, deviceInfo.username, this.oldPassword, this.newPassword);
    }
}
