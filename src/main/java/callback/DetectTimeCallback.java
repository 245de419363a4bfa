package callback;

import java.util.List;
import java.util.Map;

import com.zaltatia.ipc.Activity.Setting.DetectTime.Gran_DetectTimeActivity;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_RecordInfoV2Activity;

/**
 * Takes the recording schedule chosen on the detect time screen: the three presets (all day,
 * day, night) or, for mode 3, the one custom entry's StartTime and EndTime.
 */
public final class DetectTimeCallback implements Gran_DetectTimeActivity.ModeListener {
    public final Gran_RecordInfoV2Activity activity;

    public DetectTimeCallback(Gran_RecordInfoV2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onModesChanged(int mode, List<Map<String, String>> entries) {
        if (mode == 0) {
            this.activity.recordModel.setTimeBlock("00:00", "24:00");
        } else if (mode == 1) {
            this.activity.recordModel.setTimeBlock("08:00", "20:00");
        } else if (mode == 2) {
            this.activity.recordModel.setTimeBlock("20:00", "08:00");
        } else if (entries != null && !entries.isEmpty()) {
            Map<String, String> entry = entries.get(0);
            this.activity.recordModel.setTimeBlock(entry.get("StartTime"), entry.get("EndTime"));
        }
        this.activity.buildItemList();
    }
}
