/*
 * Bridges a native protocol library and a BLE client so an app can connect to one device at a time
 * and exchange frames with it. BLEManager is a process-wide singleton that holds one static
 * BleClient and its own BleNative. After connectBle stores the target mac and connects, notifyData
 * subscribes to the notify characteristic, and each notification is passed into the native layer.
 * Byte arrays that the native side hands to onSendData are written to the write characteristic of
 * the same mac. Native results reach the app through the single OnBLEConnectListener, which also
 * receives log strings.
 */
package com.velleno.blelibrary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.velleno.blelibrary.callback.OnNativeCallback;
import com.velleno.blelibrary.nativeClass.BleNative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import client.BleClient;

import ble.options.BleConnectOptions;

import response.DeviceInfo;

import scan.ScanCallback;

import search.DeviceStore;
import search.ScanFilter;

import state.ConnectStateCallback;
import state.ConnectStatusListener;

import utils.BluetoothHelper;

public class BLEManager {
/**
 * All GATT traffic uses SERVER_UUID as the service: outgoing frames go to WRITE_UUID and incoming
 * data arrives as notifications on NOTIFY_UUID.
 */
public static final UUID SERVER_UUID = UUID.fromString("0000181c-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("00002a8a-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00002a90-0000-1000-8000-00805f9b34fb");
    private final BleNative bleNative;

    /**
     * The instance and the client are created together in getInstance and shared by every caller;
     * the client is static, so all instances use it.
     */
    private static BLEManager mInstance = null;
    private static BleClient mClient;


    public static final int CMD_ID_SET_INFO = 1;
    public static final int CMD_ID_GET_INFO = 2;

    public static final int KEY_ID_WIFI_SSID = 1;
    public static final int KEY_ID_WIFI_PWD = 2;
    public static final int KEY_ID_TIMEZONE = 3;

    /**
     * Only one listener is held, and setListener replaces it; it may be null, so most uses check
     * it before calling.
     */
    private OnBLEConnectListener listener;

    /**
     * Set by connectBle and read later by notifyData and by the native write path, so both act on
     * the most recently connected device.
     */
    private String mac;

    /**
     * Builds a log string by appending each byte formatted with "%x", with no separators; null
     * gives an empty string.
     */
    public static String byte2hex(byte[] bytes) { // 二进制转十六进制字符串

        String strHex = "";
        if (bytes == null) return "";
        for (int n = 0; n < bytes.length; n++) {
            strHex = strHex + String.format("%x", bytes[n]);
        }
        return strHex;
    }

    /**
     * Wires the native layer both ways: parsed results are forwarded to the listener, and raw
     * frames it produces are written over BLE to the current mac.
     */
    public BLEManager() {
        bleNative = new BleNative();
        bleNative.setCallback(new OnNativeCallback() {
            @Override
            public void onRecvData(int result, int code, HashMap<String, Object> hashMap) {
                if (listener != null) {
                    listener.onRecvData(result, code, hashMap);
                }

            }

            @Override
            public void onSendData(byte[] value) {
                if (value == null) {
                    return;
                }

                Log.e("TAG", "onSendData :" + byte2hex(value));
                if (listener != null) {
                    listener.onLog("onSendData : " + byte2hex(value));
                }
                // The write callback reports success only for code 0; any other code is logged as
                // a failed write, and nothing is retried.
                mClient.writeCharacteristic(mac, SERVER_UUID, WRITE_UUID, value, code -> {
                    if (code == 0) {
                        if (listener != null) {
                            listener.onLog("write success");
                        }
                    } else {
                        if (listener != null) {
                            listener.onLog("write failed");
                        }
                    }
                });

            }
        });
    }

    /**
     * Parses two hex digits per byte, so "0aff" gives {0x0A, (byte)0xFF}, which is {10, -1}. A
     * null or odd-length string throws IllegalArgumentException, and a non-hex pair makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static byte[] hexToByteArray(String hexString) {
        if (hexString == null || hexString.length() % 2 != 0) {
            throw new IllegalArgumentException("Invalid hex string");
        }

        int len = hexString.length() / 2;
        byte[] result = new byte[len];

        for (int i = 0; i < len; i++) {
            result[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * Uses a check, then a lock, then a second check, so only one thread builds the pair. If
     * either field is null, both are rebuilt. The context is read only at that point, and later
     * calls ignore their argument.
     */
    public static BLEManager getInstance(Context context) {
        if (mInstance == null || mClient == null) {
            synchronized (BLEManager.class) {
                if (mInstance == null || mClient == null) {
                    mClient = new BleClient(context);
                    mInstance = new BLEManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns false when BLE is unsupported; otherwise each required permission must be granted to
     * the activity's package.
     */
    @SuppressLint("MissingPermission")
    public boolean checkBluetoothPermission(FragmentActivity activity) {
        PackageManager pm = activity.getPackageManager();
        if (BluetoothHelper.isBleSupported()) {
            // On Android 12 and later, scan and connect permissions are required in addition to
            // fine location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 先判断有没有权限
                return (pm.checkPermission(Manifest.permission.BLUETOOTH_SCAN, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) &&
                        (pm.checkPermission(Manifest.permission.BLUETOOTH_CONNECT, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED) &&
                        (pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            }
            // Before Android 12, only fine location is checked.
            return pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /**
     * 连接设备
     */
    public void connectBle(String mac) {
        // Allows up to 3 connection attempts with a 30000 timeout and up to 3 service-discovery
        // attempts with a 20000 timeout, as read by the BleClient.
        BleConnectOptions.Builder builder = new BleConnectOptions.Builder();
        builder.connectRetry = 3;
        builder.connectTimeout = 30000;
        builder.serviceDiscoverRetry = 3;
        builder.serviceDiscoverTimeout = 20000;
        BleConnectOptions options = new BleConnectOptions(builder);
        // Stored before connecting, so that notifyData and the native write path use this device
        // once the connection succeeds.
        this.mac = mac;
        mClient.connect(mac, options, (code, data) -> {
            // A nonzero code or missing data counts as failure, and the device is reported through
            // onConnectFailed.
            if (code != 0 || data == null) {
                if (listener != null) {
                    listener.onConnectFailed(mac);
                }
                return;
            }
            // Notifications are enabled and the MTU is requested only when a listener is set, so a
            // listener must be registered before connecting.
            if (listener != null) {
                notifyData();

                // Success is reported only after the MTU request answers, so the app learns of the
                // connection after notifications have been requested.
                mClient.requestMtu(mac, (status, mtu) -> {
                    listener.onLog("requestMtu = " + status + " data = " + mtu);
                    listener.onConnectSuccess(mac);
                });
            }
        });
    }

    /**
     * 是否开启蓝牙
     */
    @SuppressLint("MissingPermission")
    public boolean isOpenBle() {
        return BluetoothHelper.isBleEnabled();
    }

    /**
     * 断开连接，释放客户端，解除状态回调和连接状态回调
     *
     * @param mac                  设备mac
     * @param connectStateCallback 蓝牙开启状态CallBack
     * @param connectStatusListener  连接状态CallBack（针对某一个设备，而非全局）
     */
    public void onDestroy(String mac, ConnectStateCallback connectStateCallback, ConnectStatusListener connectStatusListener) {
        // Closes the client first, then disconnects the given mac and removes whichever callbacks
        // are non-null; a null mac skips the disconnect.
        if (mClient != null) {
            mClient.close();
            if (mac != null) {
                String.format("disconnect %s", mac);
                mClient.deviceStore.disconnect(mac);
            }
            if (connectStateCallback != null) {
                mClient.deviceStore.removeStateCallback(connectStateCallback);
            }
            if (connectStatusListener != null) {
                mClient.deviceStore.removeStatusListener(mac, connectStatusListener);
            }
        }
    }

    /**
     * 开启蓝牙
     */
    @SuppressLint("MissingPermission")
    public boolean openBLE(ConnectStateCallback connectStateCallback) {
        // The state callback is registered before the adapter is asked to enable. With no adapter,
        // the method returns false and the callback stays registered.
        mClient.deviceStore.setStateCallback(connectStateCallback);
        BluetoothAdapter bluetoothAdapter = BluetoothHelper.getBluetoothAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        }
        return false;
    }


    /**
     * Status listeners are kept per mac, so this listener hears only about that device.
     */
    public void registerConnectStatusListener(String mac, ConnectStatusListener connectStatusListener) {
        mClient.deviceStore.addStatusListener(mac, connectStatusListener);
    }

    /**
     * 开始扫描设备
     */
    public void searchBle(ScanCallback scanCallback) {
        // When BLE is supported, one filter of type 2 with a 15000 ms timeout is used; otherwise
        // the scan runs with an empty filter list.
        ArrayList<ScanFilter> filters = new ArrayList<>();

        if (BluetoothHelper.isBleSupported()) {
            ScanFilter scanFilter = new ScanFilter();
            scanFilter.type = 2;
            scanFilter.timeoutMs = 15000;
            filters.add(scanFilter);
        }

        // A new DeviceStore is built for each scan to carry the filters, separate from the
        // client's own deviceStore.
        DeviceStore deviceStore = new DeviceStore();
        deviceStore.filters = filters;

        mClient.scan(deviceStore, scanCallback);
    }

    public int getBle5GInfo() {
        return bleNative.getBle5GInfo();
    }

    public int getVersion() {
        return bleNative.getVersion("1".getBytes());
    }

    public void init() {
        bleNative.init();
    }

    public void initCallback() {
        bleNative.initCallback();
    }

    /**
     * Depends on mac having been set by connectBle. Each notified value is logged and then handed
     * to the native parser.
     */
    public void notifyData() {
        mClient.enableNotify(mac, SERVER_UUID, NOTIFY_UUID, new DeviceInfo() {
            @Override
            public void onNotify(UUID serviceUUid, UUID characterId, byte[] value) {
                Log.e("TAG", "value = " + byte2hex(value));
                if (listener != null) {
                    listener.onLog("notify value = " + byte2hex(value));
                }
                // The native side parses this data and reports results through the callbacks set
                // in the constructor.
                bleNative.onRecvData(value);
            }

            @Override
            public void onResponse(int code) {
                if (listener != null) {
                    listener.onLog("notify onResponse = " + code);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null stops result and log delivery.
     */
    public void setListener(OnBLEConnectListener connectListener) {
        this.listener = connectListener;
    }

    /**
     * These setters pass values to the native layer and drop its int return code.
     */
    public void setTimeZone(int time) {
        bleNative.setTimeZone(time);
    }

    public void setWifiPassword(String pwd) {
        bleNative.setWifiPassword(pwd);
    }

    public void setWifiSsid(String ssid) {
        bleNative.setWifiSsid(ssid);
    }

    /**
     * onRecvData receives the command id as result, the key id as code, and the error code in the
     * map under "code".
     */
    public interface OnBLEConnectListener {
        void onConnectSuccess(String mac);

        void onConnectFailed(String mac);

        void onRecvData(int result, int code, HashMap<String, Object> hashMap);

        void onLog(String value);
    }
}
