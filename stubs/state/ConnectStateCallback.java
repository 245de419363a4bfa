// Stand-in for the BLE client library's Bluetooth on/off listener (state.ConnectStateCallback): not the real library.
package state;

/** Told on the main thread when the phone's Bluetooth turns on (true) or off (false). */
public abstract class ConnectStateCallback {
    public abstract void onConnectState(boolean on);
}
