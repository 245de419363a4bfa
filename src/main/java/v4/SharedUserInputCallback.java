/*
 * Stores the trimmed dialog text as the activity's visitor account and refreshes its adapter; both
 * paths return true.
 */
package v4;

import com.zaltatia.ipc.Activity.ShareDevice.Gran_AddSharedUserActivity;

import app.dialog.InputDialog;

public final class SharedUserInputCallback implements InputDialog.InputCallback {
    public final Gran_AddSharedUserActivity activity;

    public SharedUserInputCallback(Gran_AddSharedUserActivity act) {
        this.activity = act;
    }

    @Override
    public final boolean onConfirm(int id, String value) {
        // Id 0 leaves the account and the adapter unchanged.
        if (id == 0) {
            return true;
        }

        this.activity.visitorAccount = value.trim();
        this.activity.adapter.notifyDataSetChanged();

        return true;
    }
};
