// Stand-in for the BLE client library's client (client.BleClient): not the real library. Its radio
// is standin.ble.BleAir: a scan finds the peripherals held there, and connections, writes and
// notifications go to and from them.
package client;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ble.BleDevice;
import ble.options.BleConnectOptions;
import response.DeviceInfo;
import scan.ScanCallback;
import search.DeviceStore;
import search.ScanFilter;
import standin.ble.BleAir;
import state.ConnectStateCallback;
import state.ConnectStatusListener;

/** Every answer comes on the main thread. Codes: 0 done, -1 failed. */
public class BleClient {
    public interface ConnectResponse {
        void onResponse(int code, BleDevice device);
    }

    public interface MtuResponse {
        void onResponse(int code, Integer mtu);
    }

    public interface WriteResponse {
        void onResponse(int code);
    }

    /** Nothing is negotiated over the stand-in radio, so the MTU stays at BLE's default, 23. */
    private static final int DEFAULT_MTU = 23;

    public final Connections deviceStore;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ScanCallback searching;
    private Runnable searchEnd;

    public BleClient(Context context) {
        deviceStore = new Connections(context.getApplicationContext());
    }

    /** Runs the request's tasks one after another; only BLE tasks (type 2) find anything here. */
    public void scan(DeviceStore request, ScanCallback callback) {
        close();
        searching = callback;
        main.post(callback::onSearchStarted);
        long at = 0;
        for (ScanFilter task : request.filters) {
            if (task.type == 2) {
                main.postDelayed(() -> {
                    for (BleAir.Peripheral p : BleAir.all()) {
                        if (searching == callback) {
                            callback.onDeviceFound(new BleDevice(p.name(), p.mac()));
                        }
                    }
                }, at);
            }
            at += Math.max(0, task.timeoutMs);
        }
        searchEnd = () -> {
            if (searching == callback) {
                searching = null;
                callback.onSearchStopped();
            }
        };
        main.postDelayed(searchEnd, at);
    }

    /** Stops a running search, which is then told it was canceled. */
    public void close() {
        ScanCallback callback = searching;
        if (callback == null) {
            return;
        }
        searching = null;
        main.removeCallbacks(searchEnd);
        main.post(callback::onSearchCanceled);
    }

    /**
     * Connects when the peripheral is in reach. One out of reach fails at once: no radio is
     * waited on, so the options' retries and timeouts change nothing here.
     */
    public void connect(String mac, BleConnectOptions options, ConnectResponse response) {
        BleAir.Peripheral found = BleAir.find(mac);
        main.post(() -> {
            if (found == null) {
                response.onResponse(-1, null);
                return;
            }
            deviceStore.connected(mac, found);
            response.onResponse(0, new BleDevice(found.name(), found.mac()));
        });
    }

    public void requestMtu(String mac, MtuResponse response) {
        boolean connected = deviceStore.links.containsKey(mac);
        main.post(() -> response.onResponse(connected ? 0 : -1, connected ? DEFAULT_MTU : null));
    }

    public void enableNotify(String mac, UUID service, UUID characteristic, DeviceInfo response) {
        Link link = deviceStore.links.get(mac);
        if (link != null) {
            link.notifies.put(service + "/" + characteristic, response);
        }
        main.post(() -> response.onResponse(link != null ? 0 : -1));
    }

    public void writeCharacteristic(String mac, UUID service, UUID characteristic, byte[] value, WriteResponse response) {
        Link link = deviceStore.links.get(mac);
        if (link != null) {
            link.peripheral.onWrite(service, characteristic, value, link);
        }
        main.post(() -> response.onResponse(link != null ? 0 : -1));
    }

    /** One connection: the peripheral's notifications reach the responses enabled for them. */
    private final class Link implements BleAir.Link {
        final BleAir.Peripheral peripheral;
        final Map<String, DeviceInfo> notifies = new HashMap<>();

        Link(BleAir.Peripheral peripheral) {
            this.peripheral = peripheral;
        }

        @Override
        public void notify(UUID service, UUID characteristic, byte[] value) {
            main.post(() -> {
                DeviceInfo to = notifies.get(service + "/" + characteristic);
                if (to != null && deviceStore.links.get(peripheral.mac()) == this) {
                    to.onNotify(service, characteristic, value);
                }
            });
        }
    }

    /** The open connections, their listeners, and the Bluetooth on/off callbacks. */
    public final class Connections {
        private final Context context;
        private final Map<String, Link> links = new HashMap<>();
        private final Map<String, List<ConnectStatusListener>> statusListeners = new HashMap<>();
        private final List<ConnectStateCallback> stateCallbacks = new ArrayList<>();
        private BroadcastReceiver adapterReceiver;

        Connections(Context context) {
            this.context = context;
        }

        void connected(String mac, BleAir.Peripheral peripheral) {
            links.put(mac, new Link(peripheral));
            tell(mac, true);
        }

        public void disconnect(String mac) {
            if (links.remove(mac) != null) {
                tell(mac, false);
            }
        }

        private void tell(String mac, boolean connected) {
            List<ConnectStatusListener> listeners = statusListeners.get(mac);
            if (listeners != null) {
                for (ConnectStatusListener l : new ArrayList<>(listeners)) {
                    main.post(() -> l.onConnectStatusChanged(mac, connected));
                }
            }
        }

        public void addStatusListener(String mac, ConnectStatusListener listener) {
            List<ConnectStatusListener> listeners = statusListeners.get(mac);
            if (listeners == null) {
                listeners = new ArrayList<>();
                statusListeners.put(mac, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeStatusListener(String mac, ConnectStatusListener listener) {
            List<ConnectStatusListener> listeners = statusListeners.get(mac);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }

        /** Adds a callback told when the phone's Bluetooth turns on or off. */
        public void setStateCallback(ConnectStateCallback callback) {
            if (callback != null && !stateCallbacks.contains(callback)) {
                stateCallbacks.add(callback);
            }
            if (adapterReceiver == null) {
                adapterReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                        if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                            for (ConnectStateCallback cb : new ArrayList<>(stateCallbacks)) {
                                cb.onConnectState(state == BluetoothAdapter.STATE_ON);
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver(adapterReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(adapterReceiver, filter);
                }
            }
        }

        public void removeStateCallback(ConnectStateCallback callback) {
            stateCallbacks.remove(callback);
        }
    }
}
