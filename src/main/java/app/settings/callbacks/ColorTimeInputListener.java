/*
 * Checks the typed color time and, if it is an integer from 3 to 15 inclusive, writes it as
 * ColorLastTime into the settings JSON and refreshes the adapter. Any other value shows the color
 * time tip and returns false.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.InputDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;
import com.zaltatia.ipc.R;

import org.json.JSONException;

public final class ColorTimeInputListener implements InputDialog.InputCallback {
    public final Gran_IRCutInfoActivity activity;

    public ColorTimeInputListener(Gran_IRCutInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onConfirm(int i, String str) {
        // Index 0 returns true without touching settings; empty text returns false with no tip
        // shown.
        if (i == 0) {
            return true;
        }
        if (str.isEmpty()) {
            return false;
        }
        int numericInput;
        try {
            numericInput = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            // -1 is below the lower bound of 3, so non-numeric text such as "ab" gets the same
            // range message.
            numericInput = -1;
        }
        if (numericInput < 3 || numericInput > 15) {
            Gran_IRCutInfoActivity gran_IRCutInfoActivity = this.activity;
            gran_IRCutInfoActivity.showMessage(gran_IRCutInfoActivity.m_context, gran_IRCutInfoActivity.getString(R.string.input_color_time_tips));
            return false;
        }
        ConfigBase settings = this.activity.settings;
        try {
            settings.json.put("ColorLastTime", numericInput);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.adapter.notifyDataSetChanged();
        return true;
    }
}
