/*
 * Writes the IR-cut mode chosen in the list as IRCutMode, copies it into Mode, and refreshes the
 * cells.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public final class IrCutModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_IRCutInfoActivity activity;

    public IrCutModeListener(Gran_IRCutInfoActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase settings = this.activity.settings;
        try {
            // Index order is 0 passivity, 1 day, 2 night, 3 time, 4 initiative; an index outside 0
            // to 4 leaves IRCutMode as it was.
            if (i == 0) {
                settings.json.put("IRCutMode", "passivity");
            } else if (i == 4) {
                settings.json.put("IRCutMode", "initiative");
            } else if (i == 1) {
                settings.json.put("IRCutMode", "day");
            } else if (i == 2) {
                settings.json.put("IRCutMode", "night");
            } else if (i == 3) {
                settings.json.put("IRCutMode", "time");
            }
            JSONObject json = settings.json;
            // Mode is copied from IRCutMode, so it takes the old value when no branch matched. If
            // IRCutMode is absent, getString throws, and the exception is only printed before
            // refreshCells runs.
            json.put("Mode", json.getString("IRCutMode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.refreshCells();
    }
}
