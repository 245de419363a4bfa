/*
 * Reads the chosen time zone entry from timezoneList, converts its hour offset to seconds and
 * hands it to setTimeZoneOffset, then refreshes the list.
 */
package app.settings.callbacks;

import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

import app.dialog.ListDialog;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeZoneListener2 implements ListDialog.ItemSelectedCallback {
    public final Gran_TimeSettingActivity activity;

    public TimeZoneListener2(Gran_TimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        try {
            JSONObject zone = this.activity.timeSettings.timezoneList.getJSONObject(i);
            // The offset is given in hours, stored in seconds
            this.activity.timeSettings.setTimeZoneOffset((int) (zone.getDouble("offset") * 3600.0d));
        } catch (JSONException e) {
            // A missing entry or offset is only printed; the adapter still refreshes.
            e.printStackTrace();
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
