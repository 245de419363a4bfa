package app.settings.callbacks;

import app.dialog.IndexClickListener;
import com.zaltatia.ipc.Activity.Setting.Gran_ImageBasicActivity;

public final class ImageBasicClickListener implements IndexClickListener {
    public final Gran_ImageBasicActivity activity;

    public ImageBasicClickListener(Gran_ImageBasicActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void didClickedIndex(int i) {
        // Only index 1 confirms and opens the strength picker; other indexes do nothing.
        if (i == 1) {
            this.activity.showStrengthPicker();
        }
    }
}
