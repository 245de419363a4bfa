/*
 * Background job started by the list's refresh image after it shows emptyState: it refreshes
 * device connections, waits one second, then dismisses emptyState on the UI thread through
 * mainActivity, since views may only be touched there.
 */
package app.devicelist;

import app.device.DeviceManager;

public final class DelayedRefreshTask implements Runnable {
    public final DeviceListFragment owner;

    public DelayedRefreshTask(DeviceListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        DeviceManager.instance.refreshConnections(true);

        try {
            // If the sleep is interrupted the trace is printed and the dismiss still runs.
            Thread.sleep(1000L);
        } catch (InterruptedException interruptedException) {
            interruptedException.printStackTrace();
        }

        owner.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                owner.emptyState.dismiss();
            }
        });
    }
}
