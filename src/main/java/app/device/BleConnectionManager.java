/*
 * Holds Wi-Fi credentials and a BLE manager, and drives a short exchange through connectListener.
 * A successful connection sends the SSID. Received data of type 1 answers command 1 with the
 * password and command 2 with the local time-zone offset. bleManager, wifiSsid and wifiPassword
 * must be set before the callbacks fire.
 */
package app.device;

import com.velleno.blelibrary.BLEManager;

import java.util.HashMap;
import java.util.TimeZone;
import state.ConnectStateCallback;
import ble.BleDevice;

public final class BleConnectionManager {

    public String wifiSsid;
    public BLEManager bleManager = null;
    public ConnectStateCallback config;
    public BleDevice state = null;
    public String wifiPassword;
    public static BleConnectionManager instance;

    public BLEManager.OnBLEConnectListener connectListener = new BLEManager.OnBLEConnectListener() {
        @Override
        public void onConnectSuccess(String did) {
            bleManager.setWifiSsid(wifiSsid);
        }

        @Override
        public void onRecvData(int type, int cmdid, HashMap<String, Object> params) {
            if (type == 1) {
                if (cmdid == 1) {
                    bleManager.setWifiPassword(wifiPassword);
                    return;
                } else if (cmdid == 2) {
                    // The offset includes daylight saving and is converted from milliseconds to
                    // minutes; for example, 19800000 ms gives 330.
                    int raw_offset = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
                    bleManager.setTimeZone(raw_offset);
                }
            }

        }

        @Override
        public void onLog(String str) {

        }

        @Override
        public void onConnectFailed(String did) {
        }


    };

}
