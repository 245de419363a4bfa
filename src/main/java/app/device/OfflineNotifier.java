package app.device;

import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;

import java.util.Objects;

/**
 * Listens for offline events from the P2P layer and updates device state
 * on a background thread.
 */
public final class OfflineNotifier implements P2POfflineListener {

    public final DeviceManager owner;
    public final String devId;

    public OfflineNotifier(DeviceManager owner, String devId) {
        this.owner = owner;
        this.devId = devId;
    }

    /**
     * Every status, not only offline ones, goes to a new thread; DeviceStateManager decides what
     * each value means.
     */
    @Override
    public final void onOffline(int status) {
        DeviceManager dm = this.owner;
        String id = this.devId;
        Objects.requireNonNull(dm);

        String currentId = AppState.instance.currentDeviceId;
        new Thread(new StateUpdateTask(status, id)).start();
    }
}
