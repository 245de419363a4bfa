/*
 * Checks a device address typed into an input dialog on the PTZ settings screen. Text made only of
 * digits is passed to l_2.D0 with the settings JSON under "Address", and the list is then redrawn.
 */
package app.settings.callbacks;

import app.dialog.InputDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_PTZConfigActivity;
import com.zaltatia.ipc.R;

import java.util.regex.Pattern;

public final class AddressInputValidator implements InputDialog.InputCallback {
    public final Gran_PTZConfigActivity activity;

    public AddressInputValidator(Gran_PTZConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onConfirm(int index, String value) {
        // Index 0 returns true with no check and no change.
        if (index == 0) {
            return true;
        }
        // The length test is needed because [0-9]* also matches an empty string. "007" passes,
        // while "12a" and "" show a message and return false.
        if (value.length() == 0 || !Pattern.compile("[0-9]*").matcher(value).matches()) {
            this.activity.showMessage(this.activity.m_context, R.string.invalid_address);
            return false;
        }
        androidx.appcompat.widget.l_2.D0(this.activity.settings.json, "Address", value);
        this.activity.adapter.notifyDataSetChanged();
        return true;
    }
}
