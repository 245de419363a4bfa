/*
 * Takes a time from the date-time picker and writes it under the stop time key that fits the
 * current Mode of the IR-cut settings, then refreshes the adapter. Only hour, minute and second
 * are used to build the value; the date arguments play no part.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.datetime.DateTimePickerDialogs;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import java.util.Locale;

import org.json.JSONException;

public final class IrCutTimeListener2 implements DateTimePickerDialogs.OnDateTimeSetListener {
    public final Gran_IRCutInfoActivity activity;

    public IrCutTimeListener2(Gran_IRCutInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDateTimeSet(int month, int day, int year, int hour, int minute, int second) {
        String str = this.activity.TAG;
        Locale locale = Locale.ENGLISH;
        String.format(locale, "%02d:%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second));
        ConfigBase settings = this.activity.settings;
        // Zero-padded: 7, 5, 0 gives "07:05:00".
        String time = String.format(locale, "%02d:%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute),
                Integer.valueOf(second));
        try {
            // The stop time key depends on the currently selected mode
            String mode = settings.json.getString("Mode");
            // Mode "time" stores the colon form as DayEndTime; the other two modes use a compact
            // form.
            if (mode.equals("time")) {
                settings.json.put("DayEndTime", time);
            } else if (mode.equals("variablewhitelight")) {
                // Example: "07:05:00" becomes "00000000T070500".
                String compact = time.replace(":", "");
                settings.json.put("VarWhiteModeStopTime", "00000000T" + compact);
            } else if (mode.equals("color")) {
                String compact = time.replace(":", "");
                settings.json.put("CustomStopTime", "00000000T" + compact);
            }
        } catch (JSONException e) {
            // A missing Mode key throws, is printed here and nothing is stored; any Mode value
            // other than the three listed also stores nothing.
            e.printStackTrace();
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
