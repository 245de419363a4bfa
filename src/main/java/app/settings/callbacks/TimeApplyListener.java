/*
 * Stores the offset given at construction into the time settings and saves them, but only once the
 * button at index 1 is confirmed.
 */
package app.settings.callbacks;

import app.dialog.IndexClickListener;
import com.zaltatia.ipc.Activity.Setting.Gran_TimeSettingActivity;

/**
 * Applies the phone's time zone offset, in seconds, once the confirmation is accepted.
 */
public final class TimeApplyListener implements IndexClickListener {
    public final Gran_TimeSettingActivity activity;
    /**
     * Fixed at construction, so a click applies whatever value was captured then.
     */
    public final int index;

    public TimeApplyListener(Gran_TimeSettingActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void didClickedIndex(int i) {
        if (i == 1) {
            this.activity.timeSettings.setTimeZoneOffset(this.index);
            // saveTimeSettings gets true after the offset is set. Other indices do neither step.
            this.activity.saveTimeSettings(true);
        }
    }
}
