/*
 * Writes a sensitivity choice from the human alarm page into its human detect config, in one of
 * two forms picked by the config's useV1Sensitivity flag, then has the page's adapter redraw the
 * list.
 */
package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.config.MotionDetectConfig2;
import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanAlarmInfoActivity;

public final class HumanSensitivityListener implements ListDialog.ItemSelectedCallback {
    public final Gran_HumanAlarmInfoActivity activity;

    public HumanSensitivityListener(Gran_HumanAlarmInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        MotionDetectConfig2 motionDetectConfig2 = this.activity.humanDetectConfig;
        // In the V1 form the choice becomes a number under SenstiveV1: index 0 gives 15, 1 gives
        // 25, 2 gives 35, and any other index falls back to 15.
        if (motionDetectConfig2.useV1Sensitivity) {
            int sensitivity = 15;
            if (i != 0) {
                sensitivity = i != 1 ? i != 2 ? 15 : 35 : 25;
            }
            l_2.D0(motionDetectConfig2.json, "SenstiveV1", sensitivity);
        } else {
            // Otherwise low is the default, so index 0 and any index past 2 write low under
            // Senstive.
            String str = "low";
            if (i != 0) {
                if (i == 1) {
                    str = "middle";
                } else if (i == 2) {
                    str = "high";
                }
            }
            l_2.D0(motionDetectConfig2.json, "Senstive", str);
        }
        this.activity.adapter.notifyDataSetChanged();
    }
}
