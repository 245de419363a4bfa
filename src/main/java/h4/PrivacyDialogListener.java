package h4;

import android.os.Bundle;

import app.dialog.IndexClickListener;
import app.util.AppUtil;
import app.util.DeviceStore;
import com.zaltatia.ipc.Activity.Gran_SplashActivity;
import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;

/**
 * The first-start privacy policy dialog: agreeing (index 1) records the consent so the dialog is
 * not shown again and opens the login screen; declining (index 0) closes the app's start screen.
 */
public final class PrivacyDialogListener implements IndexClickListener {
    public final Gran_SplashActivity activity;

    public PrivacyDialogListener(Gran_SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didClickedIndex(int index) {
        if (index == 1) {
            DeviceStore.setBoolean(activity.m_context, "g_needShowPrivacyKey", false);
            DeviceStore.setBoolean(activity.m_context, "g_agreedPrivacyKey", true);
            AppUtil.startActivity(activity.m_context, Gran_LoginActivity.class, new Bundle());
        } else {
            activity.finish();
        }
    }
}
