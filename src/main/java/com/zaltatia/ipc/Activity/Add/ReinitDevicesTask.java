package com.zaltatia.ipc.Activity.Add;

import com.welteren.gcd10000.core.global.DevicesManage;

/**
 * Rebuilds all device sessions; deinitAll must run before initAll.
 */
public final class ReinitDevicesTask implements Runnable {
    @Override
    public void run() {
        DevicesManage.getInstance().deinitAll();
        DevicesManage.getInstance().initAll();
    }
}
