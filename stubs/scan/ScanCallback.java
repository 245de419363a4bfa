// Stand-in for the BLE client library's search response (scan.ScanCallback): not the real library.
package scan;

import ble.BleDevice;

/** Told on the main thread: started, each device found, then stopped (ran out) or canceled. */
public abstract class ScanCallback {
    public abstract void onSearchStarted();

    public abstract void onDeviceFound(BleDevice device);

    public abstract void onSearchStopped();

    public abstract void onSearchCanceled();
}
