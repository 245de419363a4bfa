/*
 * Holds a device motion detection configuration: the inherited json carries Enable, Senstive,
 * trigger flags and a weekly schedule, while regionJson carries a grid of detection cells. The
 * schedule stores one string per weekday under Schedule.TimeBlockList.TimeBlock_N, two characters
 * per hour; getTimeBlockValue and isTimeBlockEmpty read it and setTimeBlock writes it. The region
 * grid uses keys RegionX_0 to RegionX_11, with one character per cell. toXml rebuilds the enable,
 * sensitivity, trigger and schedule elements of the inherited xml from json, and regionJson is not
 * part of it.
 */
package app.config;

import com.zaltatia.ipc.R;
import android.content.Context;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 动作检测配置
 */
public final class MotionDetectConfig extends ConfigBase {
    public String name;

    public Context context2;

    /**
     * Labels at indices 0, 1 and 2 stand for low, middle and high, the same indices getSensitivity
     * returns and setSensitivity takes.
     */
    public List<String> sensivityLabels;
    /**
     * Must be set before the region methods are called, since they read and write it without a
     * null check.
     */
    public JSONObject regionJson;

    public MotionDetectConfig(Context context) {
        this.context2 = context;
        this.sensivityLabels = Arrays.asList(context.getString(R.string.motion_detect_sensivity_low)
                , context.getString(R.string.motion_detect_sensivity_middle)
                , context.getString(R.string.motion_detect_sensivity_high));
    }

    public boolean isEnabled() {
        // A null json gives false instead of reaching the lookup.
        return this.json == null ? false : l_2.n0(this.json, "Enable", false);
    }

    public boolean isTimeBlockEmpty(int day) {
        if (this.json == null) {
            return true;
        }

        String timeBlock = l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_" + day);

        // Empty means all 48 characters, two per hour for 24 hours, are 0. A null json also counts
        // as empty.
        return timeBlock.equals("000000000000000000000000000000000000000000000000");
    }

    /**
     * Row picks the RegionX key and col the character within it. A character other than a digit
     * makes parseInt throw, and a col past the row length makes substring throw.
     */
    public boolean isRegionCellOn(int row, int col) {
        String area = l_2.f0(regionJson, "RegionX_" + row);
        return Integer.parseInt(area.substring(col, col + 1)) == 1;
    }

    /**
     * 取时间块的值
     *
     * @param day  星期
     * @param hour 小时 0-23
     * @return 配置值
     */
    public int getTimeBlockValue(int day, int hour) {
        if (this.json == null) {
            return 0;
        }

        String timeBlock = l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_" + day);
        // Reads only the first character of the hour's pair; for example, hour 3 reads index 6.
        return Integer.parseInt(timeBlock.substring(hour * 2, hour * 2 + 1));
    }

    public final String toXml() {
        StringBuffer sb = new StringBuffer(this.xml);

        sb = replaceTag(sb, "Enable", new StringBuilder().append("<Enable>").append(l_2.i0(this.json, "Enable")).append("</Enable>").toString());
        sb = replaceTag(sb, "Senstive", new StringBuilder().append("<Senstive>").append(l_2.i0(this.json, "Senstive")).append("</Senstive>").toString());

        // These five triggers are replaced as whole elements with a Version attribute and an inner
        // Enable. Snapshot, Record and PTZ below go through replaceNestedTag with only an Enable
        // element.
        sb = replaceTag(sb, "BeepAlert", new StringBuilder().append("<BeepAlert Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.BeepAlert.Enable")).append("</Enable></BeepAlert>").toString());
        sb = replaceTag(sb, "FullScreen", new StringBuilder().append("<FullScreen Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.FullScreen.Enable")).append("</Enable></FullScreen>").toString());
        sb = replaceTag(sb, "Mail", new StringBuilder().append("<Mail Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.Mail.Enable")).append("</Enable></Mail>").toString());

        sb = replaceTag(sb, "Ftp", new StringBuilder().append("<Ftp Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.Ftp.Enable")).append("</Enable></Ftp>").toString());
        sb = replaceTag(sb, "Push", new StringBuilder().append("<Push Version=\"1.0\"><Enable>").append(l_2.i0(this.json, "Trigger.Push.Enable")).append("</Enable></Push>").toString());
        sb = replaceNestedTag(sb, "Snapshot", "Enable", new StringBuilder().append("<Enable>").append(l_2.i0(this.json, "Trigger.Snapshot.Enable")).append("</Enable>").toString());
        sb = replaceNestedTag(sb, "Record", "Enable", new StringBuilder().append("<Enable>").append(l_2.i0(this.json, "Trigger.Record.Enable")).append("</Enable>").toString());
        sb = replaceNestedTag(sb, "PTZ", "Enable", new StringBuilder().append("<Enable>").append(l_2.i0(this.json, "Trigger.PTZ.Enable")).append("</Enable>").toString());

        // The whole Schedule element is rebuilt from AllDay and the seven TimeBlock strings, 0 to
        // 6.
        StringBuilder sb2 = new StringBuilder();
        sb2.append("<Schedule Version=\"1.0\"><AllDay>")
                .append(l_2.i0(this.json, "Schedule.AllDay"))
                .append("</AllDay><TimeBlockList Version=\"1.0\"><TimeBlock_0>")
                .append(l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_0"))
                .append("</TimeBlock_0><TimeBlock_1>")
                .append(l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_1"))
                .append("</TimeBlock_1><TimeBlock_2>")
                .append(l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_2"))
                .append("</TimeBlock_2><TimeBlock_3>")
                .append(l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_3"))
                .append("</TimeBlock_3><TimeBlock_4>")
                .append(l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_4"))
                .append("</TimeBlock_4><TimeBlock_5>")
                .append(l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_5"))
                .append("</TimeBlock_5><TimeBlock_6>")
                .append(l_2.f0(this.json, "Schedule.TimeBlockList.TimeBlock_6"))
                .append("</TimeBlock_6></TimeBlockList></Schedule>");

        sb = replaceTag(sb, "Schedule", sb2.toString());

        return sb.toString();
    }

    public boolean isAllDay() {
        return l_2.n0(this.json, "Schedule.AllDay", false);
    }

    public void setTimeBlock(int weekDay, int type) {
        if (this.json == null) {
            return;
        }

        // Repeats the digit of type twice per hour for 24 hours, so type 1 gives 48 ones. A type
        // outside 0 to 9 would write more than two characters per hour, so keep it to one digit.
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < 24; i++) {
            sb.append(String.format(Locale.ENGLISH, "%d%d", type, type));
        }

        l_2.D0(this.json, "Schedule.TimeBlockList.TimeBlock_" + weekDay, sb.toString());
    }

    public int getSensitivity() {
        // "high" gives 2, "middle" gives 1, and any other value gives 0.
        String value = l_2.f0(this.json, "Senstive");

        if (value.equals("high")) {
            return 2;
        } else if (value.equals("middle")) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Writes all 12 rows, each 16 characters of 1 or of 0.
     */
    public void setAllRegions(boolean value) {
        for (int i = 0; i < 12; i++) {
            String line = value ? "1111111111111111" : "0000000000000000";

            l_2.D0(this.regionJson, "RegionX_" + i, line);
        }
    }

    public void setEnabled(boolean value) {
        // Stores the text "true" or "false" rather than a boolean.
        l_2.D0(this.json, "Enable", value ? "true" : "false");
    }

    public void setSensitivity(int value) {
        String text = "low";

        // Values other than 0, 1 and 2 keep the "low" default.
        switch (value) {
            case 0:
                text = "low";
                break;
            case 1:
                text = "middle";
                break;
            case 2:
                text = "high";
                break;
        }

        l_2.D0(this.json, "Senstive", text);
    }
}
