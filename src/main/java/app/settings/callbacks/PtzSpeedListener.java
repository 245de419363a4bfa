/*
 * Sets the PTZ speed to the text of the chosen list row, then redraws the list.
 */
package app.settings.callbacks;

import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_PTZConfigActivity;

import java.util.List;

public final class PtzSpeedListener implements ListDialog.ItemSelectedCallback {
    public final Gran_PTZConfigActivity activity;
    public final List items;

    public PtzSpeedListener(Gran_PTZConfigActivity activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onItemSelected(int index) {
        ConfigBase settings = this.activity.settings;
        // items must hold Strings that match the dialog rows in order. An index beyond its size
        // throws IndexOutOfBoundsException.
        String speed = (String) this.items.get(index);
        androidx.appcompat.widget.l_2.D0(settings.json, "Speed", speed);
        this.activity.adapter.notifyDataSetChanged();
    }
}
