/*
 * Withdraws a share of the activity's device from the visitor account held in the activity's
 * static session. It sends a JSON delete request and reports the returned code on the UI thread,
 * closing the screen on 200.
 */
package v4;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.ShareDevice.Gran_SharedToDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceManager;
import app.device.DeviceManager2;

public final class SharedToRemover implements Runnable {
    public final Gran_SharedToDetailActivity activity;

    public SharedToRemover(Gran_SharedToDetailActivity act) {
        this.activity = act;
    }

    @Override
    public final void run() {
        DeviceManager2 m = DeviceManager.instance.registry;
        String did = this.activity.device.deviceId;
        // The visitor comes from a static field of the activity class, not from this activity
        // instance.
        String visitor = Gran_SharedToDetailActivity.session.getAccount();
        m.refreshToken();

        JSONObject params = new JSONObject();
        try {
            params.put("did", did);
            params.put("visitor", visitor);
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }
        JSONObject jso = m.sendJsonRequest("/api/mgr/lite/v1/safe/device-share-delete", true, params);
        // -1 stands for either no response or a response without an integer "code"; errorMessage
        // receives it like any other code that is not 200.
        int result = -1;
        if (jso != null) {
            try {
                result = jso.getInt("code");
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }
        final int code = result;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.mDialog.dismiss();
                if (code == 200) {
                    activity.showMessage(activity.m_context, R.string.share_removed);
                    activity.finish();
                } 
                else {
                    DeviceManager dm = DeviceManager.instance;
                    String msg = dm.registry.errorMessage(code, false);
                    activity.showMessage(activity.m_context, msg);
                }
            }
        });
    }
};
