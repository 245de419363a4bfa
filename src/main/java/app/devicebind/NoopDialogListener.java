/*
 * Dialog click listener that ignores every index; it only holds the manual-add activity passed to
 * it.
 */
package app.devicebind;

import com.zaltatia.ipc.Activity.Add.Gran_ManualAddActivity;

import app.dialog.IndexClickListener;

public final class NoopDialogListener implements IndexClickListener {
    public final Gran_ManualAddActivity activity;

    @Override
    public final void didClickedIndex(int index) {
    }

    public NoopDialogListener(Gran_ManualAddActivity activity) {
        this.activity = activity;
    }
}
