/*
 * Turns a delay choice on the audio alarm page into 5, 10, 20 or 30 and writes it under a key
 * chosen by the audio config's people mode, then rebuilds the page and sends its config.
 */
package app.alarm.listener;

import androidx.appcompat.widget.l_2;

import app.config.AudioAlarmConfig;
import app.dialog.ListDialog;

import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIAudioAlarmActivity;

public final class AudioDelayListener implements ListDialog.ItemSelectedCallback {
    public final Gran_AIAudioAlarmActivity activity;

    public AudioDelayListener(Gran_AIAudioAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int i) {
        AudioAlarmConfig audioAlarmConfig = this.activity.audioAlarmModel;
        // In people mode the value goes to AudioOutputDelay, otherwise to Delay, and the other key
        // is left as it was.
        if (audioAlarmConfig.peopleMode) {
            if (i == 0) {
                l_2.D0(audioAlarmConfig.json, "AudioOutputDelay", 5);
            } else if (i == 1) {
                l_2.D0(audioAlarmConfig.json, "AudioOutputDelay", 10);
            } else if (i == 2) {
                l_2.D0(audioAlarmConfig.json, "AudioOutputDelay", 20);
            } else if (i == 3) {
                l_2.D0(audioAlarmConfig.json, "AudioOutputDelay", 30);
            }
        } else if (i == 0) {
            l_2.D0(audioAlarmConfig.json, "Delay", 5);
        } else if (i == 1) {
            l_2.D0(audioAlarmConfig.json, "Delay", 10);
        } else if (i == 2) {
            l_2.D0(audioAlarmConfig.json, "Delay", 20);
        } else if (i == 3) {
            l_2.D0(audioAlarmConfig.json, "Delay", 30);
        }
        // An index outside 0 to 3 writes nothing, but the page is still rebuilt and the config
        // still sent.
        this.activity.rebuildItems();
        this.activity.sendConfig();
    }
}
