package listener;

import java.util.ArrayList;

import app.device.Chapter;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;

/**
 * Playback channel picker: plays the chosen channel of the list the dialog was built from.
 */
public final class ChannelSelectListener implements ListDialog.ItemSelectedCallback {
    public final Gran_RulerPlaybackActivity activity;
    public final ArrayList items;

    public ChannelSelectListener(Gran_RulerPlaybackActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemSelected(int index) {
        if (index >= 0 && index < items.size()) {
            activity.playChannel((Chapter) items.get(index));
        }
    }
}
