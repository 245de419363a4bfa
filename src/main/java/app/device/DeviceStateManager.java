/*
 * A single shared instance keeps three maps under one lock: the state per device, a per-device
 * seconds counter for devices being watched, and a retry count for devices in state 1. setState
 * records a state, broadcasts it and decides whether to keep watching or retry. onServerStatus
 * turns server statuses into reconnects or state changes. StateTicker advances the counters once
 * per second, and after repeated ticks demotes a device still in state 1 to 2. Reconnect attempts
 * run on short-lived threads that call DeviceManager.connectDevice, and context must be assigned
 * before any broadcast or label lookup.
 */
package app.device;

import com.zaltatia.ipc.R;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.welteren.gcd10000.core.global.DevicesManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Tracks the connection state of each device and broadcasts its changes.
public final class DeviceStateManager {

    public static final DeviceStateManager INSTANCE = new DeviceStateManager();

    /**
     * Values are boxed ints. A device missing from this map is treated as 2, which describeState
     * labels with the offline string.
     */
    public HashMap states;
    /**
     * Only devices present here are advanced by StateTicker; removing a key stops watching that
     * device.
     */
    public HashMap offlineSeconds0;
    public HashMap pendingRetries;
    public Object lock;
    public Context context;
    public Handler handler;
    public StateTicker ticker;

    public DeviceStateManager() {
        this.states = new HashMap();
        this.offlineSeconds0 = new HashMap();
        this.pendingRetries = new HashMap();
        this.lock = new Object();
        this.context = null;
        this.handler = null;
        this.ticker = null;
    }

    /**
     * Dropping all three entries makes the device read as state 2 again and stops the ticker from
     * touching it.
     */
    public final void clearDevice(String devId) {
        synchronized (this.lock) {
            this.states.remove(devId);
            this.offlineSeconds0.remove(devId);
            this.pendingRetries.remove(devId);
        }
    }

    public final int getState(String devId) {
        int val;
        synchronized (this.lock) {
            val = this.states.containsKey(devId)
                    ? (Integer) this.states.get(devId) : 2;
        }
        return val;
    }

    public final void onServerStatus(int serverState, String devId) {
        int current = this.getState(devId);
        // Statuses 1 and 2 trigger a reconnect one second later, but only when the device
        // currently reads 0 or 2. Statuses 0 and -3 change nothing, and any other status marks the
        // device 2 without forcing.
        if (serverState == 1 || serverState == 2) {
            if (current == 0 || current == 2) {
                new Thread(new RecheckAfter1s(devId)).start();
            }
        } else if (serverState == 0 || serverState == -3) {
            // no-op
        } else {
            this.setState(2, devId, false);
        }
    }

    /**
     * Sends the same action as setState, but without a "state" extra and with "changed" always
     * true.
     */
    public final void broadcastChange(String devId) {
        Intent intent = new Intent();
        intent.setAction("LuDeviceStateUpdateIntentAction");
        intent.putExtra("devid", devId);
        intent.putExtra("changed", true);
        context.sendBroadcast(intent);
    }

    public final void setState(int newState, String devId, boolean force) {
        synchronized (this.lock) {
            // Any state change resets the retry count that StateTicker builds up for state 1.
            this.pendingRetries.remove(devId);
            int oldState = this.states.containsKey(devId)
                    ? (Integer) this.states.get(devId) : 2;
            this.states.put(devId, newState);

            Intent broadcast = new Intent();
            broadcast.setAction("LuDeviceStateUpdateIntentAction");
            broadcast.putExtra("devid", devId);
            // "changed" compares against the previous value, which counts as 2 for a new device,
            // so setting 2 on an unseen device reports false.
            broadcast.putExtra("changed", oldState != newState);
            broadcast.putExtra("state", newState);
            this.context.sendBroadcast(broadcast);

            if (newState == 0) {
                // State 0 starts watching at 0 seconds but keeps an existing count rather than
                // restarting it.
                if (!this.offlineSeconds0.containsKey(devId)) {
                    this.offlineSeconds0.put(devId, 0);
                }
            } else if (newState == 1) {
                // no-op
            } else if (newState == 2) {
                // For state 2, the device stops being watched if no device is current and
                // DeviceManager does not know it, or if it is the current device while the app is
                // active. A forced call with no current device asks the server for its status
                // instead. In every other case, watching restarts at 0 and a reconnect is tried
                // after two seconds.
                if (AppState.instance.currentDeviceId == null
                        && DeviceManager.instance.findDevice(devId) == null) {
                    this.offlineSeconds0.remove(devId);
                } else {
                    String currentId = AppState.instance.currentDeviceId;
                    if (currentId != null && currentId.equals(devId)
                            && AppState.instance.active) {
                        this.offlineSeconds0.remove(devId);
                    } else if (force && AppState.instance.currentDeviceId == null) {
                        this.offlineSeconds0.remove(devId);
                        DevicesManage.getInstance().checkServerStatus(devId);
                    } else {
                        this.offlineSeconds0.put(devId, 0);
                        new Thread(new RecheckAfter2s(devId)).start();
                    }
                }
            }
        }
    }

    public final class StateTicker implements Runnable {
        @Override
        public final void run() {
            // getState below takes the same lock again, which Java's reentrant monitors allow. The
            // key list is copied first because the loop writes into the map.
            synchronized (DeviceStateManager.this.lock) {
                List<String> keys = new ArrayList<>(
                        DeviceStateManager.this.offlineSeconds0.keySet());
                for (String devId : keys) {
                    int seconds = (Integer) DeviceStateManager.this.offlineSeconds0.get(devId);
                    int val = seconds + 1;
                    int state = DeviceStateManager.this.getState(devId);

                    if (state == 1) {
                        Integer retries = (Integer) DeviceStateManager.this.pendingRetries.get(devId);
                        int retryCount = retries == null ? 0 : retries;
                        // The count is stored as 1 through 7 on successive ticks. On the tick that
                        // finds 7, a thread sets the device to 2, and that setState clears the
                        // count.
                        if (retryCount > 6) {
                            new Thread(new SetStateTask(DeviceStateManager.this, devId)).start();
                        } else {
                            DeviceStateManager.this.pendingRetries.put(devId, retryCount + 1);
                        }
                    } else if (state == 3 || state == 4 || state == 6) {
                        // For states 3, 4 and 6 the counter wraps from 15 back to 0, so it cycles
                        // from 0 to 14.
                        if (val == 15) val = 0;
                    }

                    DeviceStateManager.this.offlineSeconds0.put(devId, val);
                }
            }

            // The ticker reschedules itself each second only while a handler is set; with no
            // handler it runs once.
            if (DeviceStateManager.this.handler != null) {
                DeviceStateManager.this.handler.postDelayed(this, 1000L);
            }
        }
    }

    public final String describeState(int state) {
        // Unknown state values return null, so callers must handle a missing label.
        if (state == 4) return context.getString(R.string.update);
        if (state == 6) return context.getString(R.string.device_waking);
        if (state == 2) return context.getString(R.string.search_device_result_offline);
        if (state == 0 || state == 1) return context.getString(R.string.search_device_result_online);
        if (state == 3) return context.getString(R.string.nvr_connect_upgraded);
        return null;
    }
}
