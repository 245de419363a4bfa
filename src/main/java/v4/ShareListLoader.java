/*
 * Fetches the share list for the activity's device from the server and fills the activity's shares
 * with one AccountInfo per returned entry. It then refreshes the items and dismisses the dialog on
 * the UI thread.
 */
package v4;

import com.zaltatia.ipc.Activity.ShareDevice.Gran_ShareDeviceActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device.AccountInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;

public final class ShareListLoader implements Runnable {
    public final Gran_ShareDeviceActivity activity;

    public ShareListLoader(Gran_ShareDeviceActivity act) {
        this.activity = act;
    }

    @Override
    public final void run() {
        // The list is emptied before the request, so any failure leaves it empty.
        this.activity.shares.clear();

        DeviceManager2 m = DeviceManager.instance.registry;
        String did = this.activity.device.deviceId;
        m.refreshToken();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("did", did);
        ArrayList<AccountInfo> accounts = null;

        JSONObject jso = m.sendRequest("/api/mgr/lite/v1/safe/get-share-list", true, params);
        if (jso != null) {
            try {
                int code = jso.getInt("code");
                // Only code 200 creates the accounts list. Because the list is created before the
                // entries are parsed, a JSONException partway through keeps the entries read so
                // far, and those are still added.
                if (code == 200) {
                    accounts = new ArrayList<AccountInfo>();

                    jso = jso.getJSONObject("data");
                    JSONArray entries = jso.getJSONArray("entries");
                    for (int i = 0; i < entries.length(); ++i) {
                        jso = entries.getJSONObject(i);

                        AccountInfo acc = new AccountInfo(jso);
                        accounts.add(acc);
                    }
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }

        // If the activity is returning, the method exits before posting to the UI thread, so the
        // dialog is not dismissed here and shares stays cleared.
        if (this.activity.returning) {
            return;
        }

        if (accounts != null) {
            this.activity.shares.addAll(accounts);
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.refreshItems();
                activity.mDialog.dismiss();
            }
        });
    }
};
