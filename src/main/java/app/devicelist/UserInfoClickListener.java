/*
 * Handles taps on the user area: in remote mode it opens the user info screen; otherwise it shows
 * the loading dialog and starts LogoutTask on a new thread, which dismisses the dialog and goes to
 * login.
 */
package app.devicelist;

import android.view.View;

import com.zaltatia.ipc.Activity.Login.Gran_UserInfoActivity;
import app.device.DeviceManager2;
import app.util.AppUtil;

public final class UserInfoClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    @Override
    public final void onClick(View view) {
        if (DeviceManager2.INSTANCE.remoteMode) {
            SettingsFragment fragment = this.fragment;
            AppUtil.startActivity(fragment.context, Gran_UserInfoActivity.class, null);
            return;
        }
        SettingsFragment fragment = this.fragment;
        fragment.emptyState.showMessage(fragment.context, null);
        new Thread(new LogoutTask(this.fragment)).start();
    }

    public UserInfoClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
