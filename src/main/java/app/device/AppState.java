package app.device;

/**
 * What the screens share while the app runs: the device on screen (read by the state manager),
 * and the values that the add-device screens pass along (Wi-Fi, configuration way, device id).
 */
public final class AppState {
    public static final AppState instance = new AppState();

    public String currentDeviceId;
    public boolean active;

    /** 0 BLE, 1 QR code, 2 the camera's access point. */
    public int configWay;
    public String deviceId;
    public String ssid;
    public String password;
    public String apSsid;
    public String pendingId;
    public boolean pendingFlag;
    public String pendingPassword;
    public String pendingExtra;

    /** Back on the device list: no device is on screen. */
    public final void refresh() {
        currentDeviceId = null;
        active = false;
    }

    /** A new add-device flow starts with nothing carried over from the last one. */
    public final void reset() {
        configWay = 0;
        deviceId = null;
        apSsid = null;
        pendingId = null;
        pendingFlag = false;
        pendingPassword = null;
        pendingExtra = null;
    }
}
