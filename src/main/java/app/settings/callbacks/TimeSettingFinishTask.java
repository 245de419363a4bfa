/*
 * Finishes the time settings screen after a save. It dismisses the progress dialog, shows a
 * success message and closes the activity.
 */
package app.settings.callbacks;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;
import com.zaltatia.ipc.R;

public final class TimeSettingFinishTask implements Runnable {
    public final Gran_TimeSettingActivity activity;

    public TimeSettingFinishTask(Gran_TimeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // It touches views, so it has to run on the UI thread.
        this.activity.mDialog.dismiss();
        BaseActivity baseActivity = this.activity;
        baseActivity.showMessage(baseActivity.m_context, R.string.opretion_ok);
        this.activity.finish();
    }
}
