package com.zaltatia.ipc.Activity.Add;

import com.welteren.gcd10000.core.global.DevicesManage;

import app.device.DeviceManager;

/**
 * Rebuilds all device sessions; deinitAll must run before initAll. The devices are then connected
 * again.
 */
public final class ReinitDevicesTask implements Runnable {
    @Override
    public void run() {
        DevicesManage.getInstance().deinitAll();
        DevicesManage.getInstance().initAll();
        DeviceManager.instance.refreshConnections(true);
    }
}
