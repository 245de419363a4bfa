/*
 * Saves a non-empty OSD name typed into the dialog into the OSD config JSON, in one of two places
 * chosen by osdMode, then refreshes the adapter.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.OsdConfig;
import app.dialog.InputDialog;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_OSDInfoActivity;
import com.zaltatia.ipc.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OsdNameInputListener implements InputDialog.InputCallback {
    public final Gran_OSDInfoActivity activity;

    public OsdNameInputListener(Gran_OSDInfoActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final boolean onConfirm(int i, String str) {
        if (i == 0) {
            return true;
        }
        // Empty text shows the name tip and returns false; index 0 above returns true without
        // reading the text.
        if (str.isEmpty()) {
            BaseActivity baseActivity = this.activity;
            baseActivity.showMessage(baseActivity.m_context, R.string.input_name_tips);
            return false;
        }
        OsdConfig osdConfig = this.activity.settings;
        JSONObject json = osdConfig.json;
        // With a null json nothing is written, but the adapter is still refreshed and true is
        // returned.
        if (json != null) {
            // In OSD mode only the first element of the array from l_2.U(json, "OSD") gets the
            // text under Text, and an empty array is left as it is. Otherwise the path
            // "DisplayName.Name" is passed to l_2.D0.
            if (osdConfig.osdMode) {
                JSONArray jsonArray = l_2.U(json, "OSD");
                if (jsonArray.length() > 0) {
                    l_2.D0(jsonArray.optJSONObject(0), "Text", str);
                }
            } else {
                l_2.D0(json, "DisplayName.Name", str);
            }
        }
        this.activity.adapter.notifyDataSetChanged();
        return true;
    }
}
