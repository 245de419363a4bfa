/*
 * Sets one device to state 2, unforced, through its manager when run. StateTicker starts it after
 * repeated ticks in state 1.
 */
package app.device;

public final class SetStateTask implements Runnable {
    public final DeviceStateManager manager;
    public final String devId;

    public SetStateTask(DeviceStateManager manager, String devId) {
        this.manager = manager;
        this.devId = devId;
    }

    @Override
    public final void run() {
        this.manager.setState(2, this.devId, false);
    }
}
