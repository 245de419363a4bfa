/*
 * Stores a picked time as the start time for the IR-cut mode currently set in the settings JSON,
 * then redraws the list. The date fields are ignored.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.datetime.DateTimePickerDialogs;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;

public final class IrCutTimeListener implements DateTimePickerDialogs.OnDateTimeSetListener {
    public final Gran_IRCutInfoActivity activity;

    public IrCutTimeListener(Gran_IRCutInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateTimeSet(int year, int month, int day, int hour, int minute, int second) {
        String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        ConfigBase settings = this.activity.settings;
        // Hour 6, minute 30 and second 0 give "06:30:00".
        String time = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
        Objects.requireNonNull(settings);
        try {
            // A missing "Mode" throws JSONException, which is printed. Modes other than the three
            // below write nothing, and the list is redrawn either way.
            String mode = settings.json.getString("Mode");
            if (mode.equals("time")) {
                settings.json.put("DayStartTime", time);
            } else if (mode.equals("variablewhitelight")) {
                // The colons are stripped and a fixed "00000000T" prefix is added, so "06:30:00"
                // becomes "00000000T063000".
                String digits = time.replace(":", "");
                settings.json.put("VarWhiteModeStartTime", "00000000T" + digits);
            } else if (mode.equals("color")) {
                String digits = time.replace(":", "");
                settings.json.put("CustomStartTime", "00000000T" + digits);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
