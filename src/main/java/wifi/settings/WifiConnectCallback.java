/*
 * Handles the confirm action of a single-input dialog by passing the stored ssid and the entered
 * text to the activity for checking and applying.
 */
package wifi.settings;

import com.zaltatia.ipc.Activity.Setting.Network.Gran_WirelessActivity;

import app.dialog.InputDialog;

public final class WifiConnectCallback implements InputDialog.InputCallback {

    public final Gran_WirelessActivity activity;
    public final String ssid;

    public WifiConnectCallback(Gran_WirelessActivity gran_WirelessActivity, String str) {
        activity = gran_WirelessActivity;
        ssid = str;
    }

    @Override // app.dialog.InputDialog.InputCallback
    public final boolean onConfirm(int actionType, String input) {
        if (actionType == 0) {
            return true;
        }
        activity.validateAndApply(ssid, input);
        return true;
    }
}
