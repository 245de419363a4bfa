/*
 * Checks the two inputs of a dialog before handing them to the wireless activity. The first must
 * not be empty, and the second must be empty or at least eight characters long.
 */
package wifi.settings;

import com.zaltatia.ipc.Activity.Setting.Network.Gran_WirelessActivity;
import com.zaltatia.ipc.R;

import app.dialog.TwoInputDialog;

public final class WirelessInputValidator implements TwoInputDialog.InputListener {

    public final Gran_WirelessActivity activity;

    public WirelessInputValidator(Gran_WirelessActivity gran_WirelessActivity) {
        activity = gran_WirelessActivity;
    }

    /**
     * Action type 0 passes without any checks. Otherwise an empty first input, or a second input
     * of 1 to 7 characters, shows a message and returns false. Only input that passes both checks
     * is applied, and then the method returns true.
     */
    public final boolean validate(int actionType, String input1, String input2) {
        if (actionType != 0) {
            if (input1.length() == 0) {
                com.zaltatia.ipc.Activity.BaseActivity baseActivity = activity;
                baseActivity.showMessage(baseActivity.m_context, R.string.please_enter_ssid);
                return false;
            } else if (input2.length() > 0 && input2.length() < 8) {
                com.zaltatia.ipc.Activity.BaseActivity baseActivity2 = activity;
                baseActivity2.showMessage(baseActivity2.m_context, R.string.please_enter_8_passwd);
                return false;
            } else {
                activity.validateAndApply(input1, input2);
                return true;
            }
        }
        return true;
    }
}
