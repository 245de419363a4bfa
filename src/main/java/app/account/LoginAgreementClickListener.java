/*
 * When dialog button index 1 is pressed, marks the login screen's privacy image as selected and
 * saves that state under g_agreedPrivacyKey. Other indices change nothing.
 */
package app.account;

import app.dialog.IndexClickListener;
import app.util.DeviceStore;

import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;

public final class LoginAgreementClickListener implements IndexClickListener {
    public final Gran_LoginActivity activity;

    public LoginAgreementClickListener(Gran_LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override // app.dialog.IndexClickListener
    public final void didClickedIndex(int index) {
        if (index == 1) {
            this.activity.binding.agreePrivacyImage.setSelected(true);
            Gran_LoginActivity loginActivity = this.activity;
            // The stored value is read back from the view with isSelected rather than written as a
            // literal true, so the saved flag matches what the view shows.
            DeviceStore.setBoolean(loginActivity.m_context, "g_agreedPrivacyKey", loginActivity.binding.agreePrivacyImage.isSelected());
        }
    }
}
