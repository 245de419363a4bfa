/*
 * Calls setKeepScreenOn(false) on the alarm info page each time the dialog it is attached to is
 * dismissed, however that dialog was closed.
 */
package app.alarm.listener;

import android.content.DialogInterface;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AlarmInfoActivity;

public final class ScreenOffDismissListener implements DialogInterface.OnDismissListener {
    public final Gran_AlarmInfoActivity activity;

    public ScreenOffDismissListener(Gran_AlarmInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.activity.setKeepScreenOn(false);
    }
}
