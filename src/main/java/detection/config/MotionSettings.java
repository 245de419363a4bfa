/*
 * Wraps a detection configuration whose inherited json and xml fields are read and written
 * according to type, which the constructor also uses to choose the label list it stores in extra.
 * Getters cover the enable flag, a three-level sensitivity and the weekly schedule. The schedule
 * mode and time-range logic match the alarm settings but use top-level AllDay and TimeBlockList
 * keys with no Schedule prefix. toXml copies selected json values back into tags of the stored
 * xml, with the tag set again depending on type, and hasFirmwareUpdate reads extra as a
 * JSONObject.
 */
package detection.config;

import android.content.Context;

import app.clock.ConfigBase;

import androidx.appcompat.widget.l_2;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public final class MotionSettings extends ConfigBase {

    /**
     * Chooses both the constructor's label set and the toXml branch; the no-argument constructor
     * sets 3.
     */
    public final int type;

    /**
     * The label list set up by the constructor, or the firmware description read by
     * {@link #hasFirmwareUpdate()}.
     */
    public Object extra;

    /**
     * Type 1 stores two labels, and type 2 stores three labels and also assigns the inherited
     * context field; every other type stores four labels.
     */
    public MotionSettings(Context context , int type) {
        this.type = type;

        switch (type) {
            case 1:
                extra = Arrays.asList(
                        context.getString(2131820834),
                        context.getString(2131820833)
                );
                break;
            case 2:

                this.context = context;
                extra = Arrays.asList(
                        context.getString(2131821083),
                        this.context.getString(2131821084),
                        this.context.getString(2131821082)
                );
                break;
            default:
                extra = Arrays.asList(
                        context.getString(2131821072),
                        context.getString(2131821074),
                        context.getString(2131821075),
                        context.getString(2131821073)
                );
                break;
        }
    }

    /**
     * Leaves extra null, so hasFirmwareUpdate returns false until extra is assigned.
     */
    public MotionSettings() {
        type = 3;
    }

    /**
     * Both branches read the same Enable key, so type does not change the result; setEnabled
     * behaves the same way.
     */
    public final boolean isEnabled() {
        switch (type) {
            case 1:
                return l_2.n0(json, "Enable", false);
            default:
                return l_2.n0(json, "Enable", false);
        }
    }

    public final void setEnabled(boolean enable) {
        switch (type) {
            case 1:
                l_2.D0(json, "Enable", enable ? "true" : "false");
                break;
            default:
                l_2.D0(json, "Enable", enable ? "true" : "false");
                break;
        }
    }

    /**
     * Maps "high" to 2, "middle" to 1, and anything else, including the "low" default, to 0. The
     * key is spelled Senstive here and in toXml, and the two must stay in step.
     */
    public final int getSensitivity() {
        String value = l_2.g0(json, "Senstive", "low");
        if (value.equals("high"))
            return 2;
        else if (value.equals("middle"))
            return 1;
        else return 0;
    }

    /**
     * AllDay gives 0; all seven days on 08:00 to 20:00 give 1; all seven on 20:00 to 08:00 give 2;
     * anything else gives 3. There is no event-slot branch.
     */
    public final int getScheduleMode() {
        if (l_2.n0(json, "AllDay", false) == false) {
            boolean isOffic = true;
            boolean isHome = true;
            for (int i = 0; i <= 6; ++i) {
                String str = l_2.f0(json, "TimeBlockList." + "TimeBlock_" + i);
                if (!str.equals("000000000000000011111111111111111111111100000000")) {
                    isOffic = false;
                }
                if (!str.equals("111111111111111100000000000000000000000011111111")) {
                    isHome = false;
                }
            }

            if (isOffic) {
                return 1;
            } else if (isHome) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return 0;
        }
    }

    /**
     * Same half-hour slot walk as the alarm settings, reading TimeBlockList.TimeBlock_0 to
     * TimeBlock_6. The first day with a '1' sets the times, each day sets its checkedItems entry,
     * and either no active day or all 48 slots set gives 00:00 to 24:00.
     */
    public final void computeTimeRange(String[] outStartTime, String[] outEndTime, boolean[] checkedItems) {
        if (json == null) {
            outStartTime[0] = "00:00";
            outEndTime[0] = "24:00";
            return;
        }

        String str24Block = null;
        for (int weekId = 0; weekId < 7; ++weekId) {
            String blockName = "TimeBlock_" + weekId;
            String tmp24Block = l_2.f0(json, "TimeBlockList." + blockName);
            checkedItems[weekId] = tmp24Block.contains("1");
            if (str24Block == null && tmp24Block.contains("1")) {
                str24Block = tmp24Block;
            }
        }

        if (str24Block == null || str24Block.equals("111111111111111111111111111111111111111111111111")) {
            outStartTime[0] = "00:00";
            outEndTime[0] = "24:00";
            return;
        } else {
            int startTime = 30;
            int endTime = 0;
            int endHour = 0;
            int startHour = 0;
            // Wrap-around case: a block with '1' only at indices 0, 1, 46 and 47 has its first '0'
            // at 2 (end 01:00) and its next '1' at 46 (start 23:00).
            if (str24Block.substring(0, 1).equals("1") && str24Block.substring(str24Block.length() - 1, str24Block.length())
                    .equals("1") && str24Block.contains("0")) {
                int i;
                for (i = 0; i < str24Block.length(); ++i) {
                    if (str24Block.substring(i, i + 1).equals("0")) {
                        endHour = i / 2;
                        endTime = i % 2 == 0 ? 0 : 30;
                        break;
                    }
                }
                while (true) {
                    if (i >= str24Block.length()) {
                        break;
                    }

                    if (str24Block.substring(i, i + 1).equals("1")) {
                        startHour = i / 2;
                        startTime = i % 2 == 0 ? 0 : 30;
                        break;
                    }
                    ++i;
                }
            } else {
                int i;
                for (i = 0; i < str24Block.length(); ++i) {
                    if (str24Block.substring(i, i + 1).equals("1")) {
                        startHour = i / 2;
                        startTime = i % 2 == 0 ? 0 : 30;
                        break;
                    }
                }
                boolean found = false;
                while (i < str24Block.length()) {
                    if (str24Block.substring(i, i + 1).equals("0")) {
                        endHour = i / 2;
                        endTime = i % 2 == 0 ? 0 : 30;
                        found = true;
                        break;
                    }
                    ++i;
                }
                // A run of '1' to the end leaves i at the block length, so a 48-slot block ends at
                // 24:00.
                if (!found) {
                    endHour = i / 2;
                    endTime = i % 2 == 0 ? 0 : 30;
                }
            }
            outStartTime[0] = String.format(Locale.ENGLISH, String.format(Locale.ENGLISH, "%02d:%02d", startHour, startTime));
            outEndTime[0] = String.format(Locale.ENGLISH, String.format(Locale.ENGLISH, "%02d:%02d", endHour, endTime));
            return;
        }
    }

    /**
     * True only when extra holds an object with a Firmware entry, json is present, and the
     * Firmware.Version value differs from the SoftWareVersion value, for which "" is passed as the
     * default.
     */
    public final boolean hasFirmwareUpdate() {
        JSONObject firmwareInfo = (JSONObject) extra;
        if (firmwareInfo == null || !firmwareInfo.has("Firmware") || json == null) return false;
        String tmpFirmwareVer = l_2.f0(firmwareInfo, "Firmware.Version");
        String curFirmwareVer = l_2.g0(json, "SoftWareVersion", "");
        return (tmpFirmwareVer.equals(curFirmwareVer) == false);
    }

    /**
     * Writes the current values back into the stored XML.
     */
    public final String toXml() {
        // Each branch edits a StringBuffer copy of xml, so the stored string itself is not
        // replaced; types 2 and 3 fall to the default branch.
        switch (type) {
            case 1:
                // Type 1 rewrites the Enable, LightMode and DelayTime tags.
                StringBuffer tmpXml = new StringBuffer(xml);
                tmpXml = this.replaceTag(tmpXml, "Enable", "<Enable>" + l_2.i0(json, "Enable") + "</Enable>");

                tmpXml = this.replaceTag(tmpXml, "LightMode", "<LightMode>" + l_2.i0(json, "LightMode") + "</LightMode>");


                tmpXml = this.replaceTag(tmpXml, "DelayTime", "<DelayTime>" + l_2.i0(json, "DelayTime") + "</DelayTime>");
                return tmpXml.toString();

            // Type 0 rebuilds the whole TimeBlockList from seven TimeBlock_n elements, in order
            // from 0 to 6, and then rewrites AllDay.
            case 0:
                tmpXml = new StringBuffer(xml);
                StringBuilder scheduleXml = new StringBuilder();
                String timeBlockName;
                for (int i = 0; i <= 6; ++i) {
                    timeBlockName = "TimeBlock_" + i;
                    String timeBlockValue = String.valueOf(l_2.i0(json, "TimeBlockList." + timeBlockName));
                    scheduleXml.append(String.format("<%s>%s</%s>", timeBlockName, timeBlockValue, timeBlockName));
                }
                tmpXml = this.replaceTag(tmpXml, "TimeBlockList", "<TimeBlockList>" + scheduleXml + "</TimeBlockList>");

                tmpXml = this.replaceTag(tmpXml, "AllDay", "<AllDay>" + l_2.i0(json, "AllDay") + "</AllDay>");

                return tmpXml.toString();

            default:
                // Other types rewrite the Enable and Senstive tags.
                tmpXml = new StringBuffer(xml);

                this.replaceTag(tmpXml, "Enable", "<Enable>" + l_2.i0(json, "Enable") + "</Enable>");
                this.replaceTag(tmpXml, "Senstive", "<Senstive>" + l_2.i0(json, "Senstive") + "</Senstive>");
                return tmpXml.toString();
        }
    }

}
