package app.settings.callbacks;

import app.clock.ModeConfig;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_IRCutInfoActivity;

import java.util.List;
import java.util.Set;

import org.json.JSONException;

public final class ImageModeListener implements ListDialog.ItemSelectedCallback {
    public final Gran_IRCutInfoActivity activity;
    public final List items;

    public ImageModeListener(Gran_IRCutInfoActivity activity2, List list) {
        this.activity = activity2;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        ModeConfig settings = this.activity.settings;
        // The item is a display name; the loop below looks up the imageModeNames key whose value
        // equals it.
        String name = (String) this.items.get(i);
        // Store the key whose display name matches the selected item
        for (String key : (Set<String>) settings.imageModeNames.keySet()) {
            // The first matching key found wins. If none match, ImageMode keeps its old value, but
            // the cells are still refreshed.
            if (!name.equals(settings.imageModeNames.get(key))) {
                continue;
            }
            try {
                settings.json.put("ImageMode", key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        this.activity.refreshCells();
    }
}
