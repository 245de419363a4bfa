/*
 * Logs the user out when option 1 of a dialog is picked, then returns to the login screen. The
 * logout call runs on a new thread so it stays off the UI thread. Only the follow-up UI work is
 * posted back with runOnUiThread, and it runs in this order: dismiss the dialog, set
 * MainActivity.pendingNavigation, open the login activity, finish this activity.
 */
package app.account;

import app.device.DeviceManager;
import app.dialog.IndexClickListener;
import app.util.AppUtil;

import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;
import com.zaltatia.ipc.Activity.Login.Gran_UserInfoActivity;
import com.zaltatia.ipc.Activity.MainActivity;

public final class LogoutClickListener
implements IndexClickListener {
    public LogoutClickListener(Gran_UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void didClickedIndex(int index) {
        // Every other index is ignored, so picking any other option only closes the choice dialog
        // and nothing is logged out.
        if (index == 1) {
            this.activity.mDialog.showMessage(this.activity.m_context, null);
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    DeviceManager.instance.logout();
                    LogoutClickListener.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            LogoutClickListener.this.activity.mDialog.dismiss();
                            // The flag is set before the login activity starts, so it is already
                            // true when that navigation happens.
                            MainActivity.pendingNavigation = true;
                            AppUtil.startActivity(LogoutClickListener.this.activity.m_context, Gran_LoginActivity.class, null);
                            LogoutClickListener.this.activity.finish();
                        }
                    });
                }
            }).start();
        }
    }

    public final Gran_UserInfoActivity activity;
}
