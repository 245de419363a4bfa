/*
 * Runs onServerStatus with the stored status and device id on the thread that OfflineNotifier
 * starts for each offline event.
 */
package app.device;

// Forwards a P2P server status to DeviceStateManager.
public final class StateUpdateTask implements Runnable {
    public final int state;
    public final String devId;

    public StateUpdateTask(int state, String devId) {
        this.state = state;
        this.devId = devId;
    }

    @Override
    public final void run() {
        DeviceStateManager.INSTANCE.onServerStatus(this.state, this.devId);
    }
}
