/*
 * When dialog button index 1 is pressed, marks the server-selection screen's agreement check as
 * selected and stores that state under g_agreedPrivacyKey. The login screen's listener writes that
 * same key, so both screens set one shared flag; other indices do nothing.
 */
package app.account;

import app.dialog.IndexClickListener;
import app.util.DeviceStore;

import com.zaltatia.ipc.Activity.Login.Gran_SelectServerActivity;

public final class SelectServerAgreeListener implements IndexClickListener {
    public final Gran_SelectServerActivity activity;

    public SelectServerAgreeListener(Gran_SelectServerActivity selectServerActivity) {
        this.activity = selectServerActivity;
    }

    @Override // app.dialog.IndexClickListener
    public final void didClickedIndex(int index) {
        if (index == 1) {
            this.activity.binding.agreeCheck.setSelected(true);
            Gran_SelectServerActivity selectServerActivity = this.activity;
            // The value is read back from the view, so the stored flag matches what the check
            // shows.
            DeviceStore.setBoolean(selectServerActivity.m_context, "g_agreedPrivacyKey", selectServerActivity.binding.agreeCheck.isSelected());
        }
    }
}
