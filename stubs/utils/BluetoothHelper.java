// Stand-in for the BLE client library's Bluetooth helpers (utils.BluetoothHelper): not the real library.
package utils;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothHelper {
    private BluetoothHelper() {
    }

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** BLE needs a Bluetooth adapter (API 18+, which this app's minimum already is). */
    public static boolean isBleSupported() {
        return getBluetoothAdapter() != null;
    }

    public static boolean isBleEnabled() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
