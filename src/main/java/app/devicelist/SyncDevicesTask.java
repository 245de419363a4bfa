/*
 * Worker for pull-to-refresh, run off the UI thread. In remote mode it first syncs the device list
 * and share entries from the registry. It then refreshes connections, requests P2P info with a
 * null id, and finally switches to the UI thread.
 */
package app.devicelist;

import app.device.DeviceManager;

public final class SyncDevicesTask implements Runnable {
    public final DeviceListFragment owner;

    public SyncDevicesTask(DeviceListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DeviceManager deviceManager = DeviceManager.instance;
        // Local mode skips the registry sync.
        if (deviceManager.registry.remoteMode) {
            //如果是远程模式，刷新设备列表
            deviceManager.registry.syncDeviceList();
            deviceManager.registry.loadShareEntries();
        }

        boolean b = true;
        deviceManager.refreshConnections(b);
        deviceManager.requestP2PInfo((String)null);

        // On the UI thread, the badge and list are redrawn only in remote mode. emptyState is
        // dismissed in both modes, so the message RefreshListener showed never stays up.
        this.owner.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (DeviceManager.instance.registry.remoteMode) {
                    owner.updateMessageBadge();
                    owner.refreshDevices();
                }

                owner.emptyState.dismiss();
            }
        });
    }
}
