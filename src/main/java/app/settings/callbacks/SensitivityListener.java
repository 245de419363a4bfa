/*
 * Reads the selected level from settings.levels, parses it and stores it as Sensitivity in the
 * IR-cut config, then refreshes the cells.
 */
package app.settings.callbacks;

import app.clock.ModeConfig;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import org.json.JSONException;

public final class SensitivityListener implements ListDialog.ItemSelectedCallback {
    public final Gran_IRCutInfoActivity activity;

    public SensitivityListener(Gran_IRCutInfoActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        ModeConfig settings = this.activity.settings;
        // The index addresses levels directly, so the dialog rows must be in the same order as
        // levels, and each level must be an integer string.
        int sens = Integer.parseInt(settings.levels.get(i));
        try {
            settings.json.put("Sensitivity", sens);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.activity.refreshCells();
    }
}
