/*
 * Sets the white light work mode from a list row, then rebuilds the cells.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import java.util.Objects;

import org.json.JSONException;

public final class WhiteLightModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_IRCutInfoActivity activity;

    public WhiteLightModeListener(Gran_IRCutInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        ConfigBase settings = this.activity.settings;
        Objects.requireNonNull(settings);
        try {
            // Row 0 is "timing" and row 1 is "threshold", and other rows write nothing. A
            // JSONException is dropped without any output, and refreshCells runs in every case.
            if (index == 0) {
                settings.json.put("VarWhiteWorkMode", "timing");
            } else if (index == 1) {
                settings.json.put("VarWhiteWorkMode", "threshold");
            }
        } catch (JSONException e) {
        }
        this.activity.refreshCells();
    }
}
