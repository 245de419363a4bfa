package app.settings.callbacks;

import app.clock.ImageConfig;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_AudioParamActivity;

import java.util.Objects;

import org.json.JSONObject;

/**
 * Maps the chosen intercom row to the "IntercomMode" value.
 */
public final class IntercomModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AudioParamActivity activity;

    public IntercomModeListener(Gran_AudioParamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        ImageConfig settings = this.activity.audioSettings;
        // Fails fast if the audio settings have not been loaded.
        Objects.requireNonNull(settings);
        // The intercom config (thirdOptions) must be a JSONObject or this cast throws. Row 0 is
        // full duplex and row 1 is half duplex. Any other index leaves the mode unchanged.
        if (index == 0) {
            androidx.appcompat.widget.l_2.D0((JSONObject) settings.thirdOptions, "IntercomMode", "FullDuplex");
        } else if (index == 1) {
            androidx.appcompat.widget.l_2.D0((JSONObject) settings.thirdOptions, "IntercomMode", "HalfDuplex");
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
