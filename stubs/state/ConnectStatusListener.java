// Stand-in for the BLE client library's per-device connection listener (state.ConnectStatusListener): not the real library.
package state;

/** Told on the main thread when the connection to one device is made or lost. */
public abstract class ConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, boolean connected);
}
