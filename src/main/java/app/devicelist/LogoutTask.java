/*
 * Logs out on whatever thread runs this task, then on the UI thread dismisses the loading dialog,
 * flags MainActivity for pending navigation and opens the login screen.
 */
package app.devicelist;

import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import app.device.DeviceManager;
import app.util.AppUtil;

import java.util.Objects;

public final class LogoutTask implements Runnable {
    public final SettingsFragment fragment;

    @Override
    public final void run() {
        DeviceManager.instance.logout();
        this.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                fragment.emptyState.dismiss();
                // Throws when MainActivity.instance is null, before the navigation flag is set.
                Objects.requireNonNull(MainActivity.instance);
                MainActivity.pendingNavigation = true;
                AppUtil.startActivity(fragment.context, Gran_LoginActivity.class, null);
            }
        });
    }

    public LogoutTask(SettingsFragment fragment) {
        this.fragment = fragment;
    }
}
