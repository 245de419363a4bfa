package callback;

import app.dialog.IndexClickListener;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_DiscInfoActivity;

/**
 * Confirmation of the format warning: index 1 formats the disk. The screen then waits for the
 * /Record/Format/Call reply and polls the disk state once a second until it is done or 30 ticks
 * pass (timerAction).
 */
public final class FormatDiskCallback implements IndexClickListener {
    public final Gran_DiscInfoActivity activity;

    public FormatDiskCallback(Gran_DiscInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void didClickedIndex(int index) {
        if (index != 1) {
            return;
        }
        Gran_DiscInfoActivity activity = this.activity;
        activity.waitingForFormat = true;
        activity.elapsedTicks = 0;
        activity.mDialog.showMessage(activity.m_context, null);
        activity.startTimer(1000);
        DevicesManage.getInstance().cmd902(activity.deviceInfo.deviceId, "PUT /Record/Format/Call HTTP/1.1", "");
    }
}
