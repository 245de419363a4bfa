// Stand-in for the BLE client library's scanned device (ble.BleDevice): not the real library.
package ble;

/** A device seen by a scan: its advertised name and its address. */
public class BleDevice {
    private final String name;
    private final String mac;

    public BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
