/*
 * Loads the stored share entries into the activity and picks the activity's mode from the entry
 * types. It then posts dialog dismissal and a cell refresh to the UI thread.
 */
package v4;

import com.zaltatia.ipc.Activity.ShareDevice.Gran_ShareEventActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.device.DeviceManager;

public final class ShareEventLoader implements Runnable {
    public final Gran_ShareEventActivity activity;

    public ShareEventLoader(Gran_ShareEventActivity act) {
        this.activity = act;
    }

    @Override
    public final void run() {
        DeviceManager dm = DeviceManager.instance;
        // A null result is replaced by an empty list, so the loop and the UI refresh always see a
        // list.
        this.activity.devices = (ArrayList<JSONObject>)dm.registry.loadShareEntries();
        if (this.activity.devices == null) {
            this.activity.devices = new ArrayList<JSONObject>();
        }

        boolean hasShared = false;
        boolean hasBeingShared = false;
        for (int i = 0; i < this.activity.devices.size(); ++i) {
            try {
                JSONObject jso = (JSONObject) this.activity.devices.get(i);
                if (hasShared == false && jso.getInt("type") == 1) {
                    hasShared = true;
                }
                else if (hasBeingShared == false && jso.getInt("type") == 2) {
                    hasBeingShared = true;
                }
            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }
        }

        // Mode 2 is chosen only when some entry has type 2 and none has type 1; an empty list or
        // any type-1 entry gives mode 1. An entry without an integer "type" is logged and skipped.
        if (hasShared == false && hasBeingShared) {
            this.activity.mMode = 2;
        } else {
            this.activity.mMode = 1;
        }

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                activity.mDialog.dismiss();
                activity.refreshCells();
            }
        });
    }
};
