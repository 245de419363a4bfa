/*
 * Sets the auto or custom work mode for the current IR-cut mode from a list selection, then
 * rebuilds the cells.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import java.util.Objects;

import org.json.JSONException;

public final class IrCutWorkModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_IRCutInfoActivity activity;

    public IrCutWorkModeListener(Gran_IRCutInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        ConfigBase settings = this.activity.settings;
        Objects.requireNonNull(settings);
        try {
            // The key depends on Mode: "color" uses ColorWorkmode, "variableinfraredlight" uses
            // VarInfraredWorkMode and "variablewhitelight" uses VarWhiteControlMode. Row 0 is
            // "auto" and row 1 is "custom". Other rows or modes write nothing.
            String mode = settings.json.getString("Mode");
            if (mode.equals("color")) {
                if (index == 0) {
                    settings.json.put("ColorWorkmode", "auto");
                } else if (index == 1) {
                    settings.json.put("ColorWorkmode", "custom");
                }
            } else if (mode.equals("variableinfraredlight")) {
                if (index == 0) {
                    settings.json.put("VarInfraredWorkMode", "auto");
                } else if (index == 1) {
                    settings.json.put("VarInfraredWorkMode", "custom");
                }
            } else if (mode.equals("variablewhitelight")) {
                if (index == 0) {
                    settings.json.put("VarWhiteControlMode", "auto");
                } else if (index == 1) {
                    settings.json.put("VarWhiteControlMode", "custom");
                }
            }
        } catch (JSONException e) {
            // A missing Mode is printed and ignored, and refreshCells still runs below.
            e.printStackTrace();
        }
        this.activity.refreshCells();
    }
}
