/*
 * Maps the row chosen in a list dialog to an audio input method in the audio settings JSON, then
 * redraws the list.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_AudioParamActivity;

import java.util.Objects;

public final class AudioInMethodListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AudioParamActivity activity;

    public AudioInMethodListener(Gran_AudioParamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int index) {
        ConfigBase settings = this.activity.audioSettings;
        Objects.requireNonNull(settings);
        // Row 0 gives "line-in" and row 1 gives "microphone". Any other index writes nothing, but
        // the list is still redrawn.
        if (index == 0) {
            androidx.appcompat.widget.l_2.D0(settings.json, "AudioInMethod", "line-in");
        } else if (index == 1) {
            androidx.appcompat.widget.l_2.D0(settings.json, "AudioInMethod", "microphone");
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
