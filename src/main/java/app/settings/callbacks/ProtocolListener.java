/*
 * Passes the chosen protocol name, exactly as listed, as Protocol in the PTZ config JSON and
 * refreshes the adapter.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.ConfigBase;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_PTZConfigActivity;

import java.util.List;

public final class ProtocolListener implements ListDialog.ItemSelectedCallback {
    public final Gran_PTZConfigActivity activity;
    /**
     * Protocol labels; no mapping is applied, so the label text is the value passed on.
     */
    public final List items;

    public ProtocolListener(Gran_PTZConfigActivity activity2, List list) {
        this.activity = activity2;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        ConfigBase settings = this.activity.settings;
        String protocol = (String) this.items.get(i);
        l_2.D0(settings.json, "Protocol", protocol);
        this.activity.adapter.notifyDataSetChanged();
    }
}
