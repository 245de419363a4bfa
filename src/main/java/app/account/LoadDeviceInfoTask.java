/*
 * Requests device information for the activity's current device while holding the activity's lock.
 * It first schedules message 12 on the UI handler 5000 ms ahead, then sends the GET
 * /System/DeviceInfo command through cmd902 with an empty body.
 */
package app.account;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Login.Gran_ScanLoginVMSClientActivity;

import logging.Logger;

public final class LoadDeviceInfoTask implements Runnable {
    public final Gran_ScanLoginVMSClientActivity activity;

    public LoadDeviceInfoTask(Gran_ScanLoginVMSClientActivity scanActivity) {
        this.activity = scanActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.activity.lock) {
            Logger.info(this.activity.TAG, "加载设备信息");
            Gran_ScanLoginVMSClientActivity scanActivity = this.activity;
            // Queued before the command is sent, so message 12 arrives after five seconds whatever
            // cmd902 does.
            scanActivity.mUIHandler.sendEmptyMessageDelayed(12, 5000L);
            DevicesManage.getInstance().cmd902(this.activity.deviceInfo.deviceId, "GET /System/DeviceInfo", "");
        }
    }
}
