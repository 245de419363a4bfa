/*
 * Wraps an alarm configuration held in the inherited json object, with getters and setters for the
 * top-level and trigger enable keys and two readers of the weekly schedule. computeTimeRange turns
 * the first non-empty TimeBlock_0 to TimeBlock_6 string into start and end clock times.
 * getScheduleMode classifies either those seven strings or, when an
 * EventTimeSlotList.SchedTimeSlot array is present, the first enabled slot into a mode from 0 to
 * 3. The constructor only fills the two label lists from string resources.
 */
package detection.config;

import android.content.Context;

import app.clock.ConfigBase;

import androidx.appcompat.widget.l_2;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 闹钟配置
 */
public class AlarmSettings extends ConfigBase {

    public String name;

    public List<String> timeBlockLabels;

    public List<String> schedulePeriodLabels;

    public AlarmSettings(Context context) {
        timeBlockLabels = Arrays.asList(
                context.getString(2131821083),
                context.getString(2131821084),
                context.getString(2131821082)
        );
        schedulePeriodLabels = Arrays.asList(
                context.getString(2131821072),
                context.getString(2131821074),
                context.getString(2131821075),
                context.getString(2131821073)
        );
    }

    public int getState() {
        throw null;
    }

    public void setState(int state) {
        throw null;
    }

    public final boolean isEnabled() {
        return l_2.n0(json, "Enable", false);
    }

    public final boolean isLightAlarmEnabled() {
        return l_2.n0(json, "Trigger.LightAlarm.Enable", false);
    }

    public final boolean isBeepAlertEnabled() {
        return l_2.n0(json, "Trigger.BeepAlert.Enable", false);
    }

    public final void setEnabled(boolean enable) {
        // The value passed is the string "true" or "false", not a JSON boolean; setPushEnabled
        // does the same.
        l_2.D0(json, "Enable", enable ? "true" : "false");
    }

    public final void setPushEnabled(boolean enable) {
        l_2.D0(json, "Trigger.Push.Enable", enable ? "true" : "false");
    }

    /**
     * Whether the configuration has no "EventTimeSlotList.SchedTimeSlot" schedule.
     */
    public final boolean isEventScheduleAbsent() {
        JSONObject eventTimeSlots = l_2.a0(json, "EventTimeSlotList");
        return eventTimeSlots == null || !eventTimeSlots.has("SchedTimeSlot");
    }

    /**
     * Fills element 0 of outStartTime and outEndTime with "HH:mm" times and sets checkedItems[d]
     * for each day d from 0 to 6, so checkedItems needs at least seven slots. Each block character
     * is a half hour: index i maps to hour i / 2, with minute 0 for even i and 30 for odd i.
     */
    public final void computeTimeRange(String[] outStartTime, String[] outEndTime, boolean[] checkedItems) {
        // With no configuration, checkedItems is left untouched and the whole day is reported.
        if (json == null) {
            outStartTime[0] = "00:00";
            outEndTime[0] = "24:00";
            return;
        }

        String str24Block = null;
        for (int weekId = 0; weekId < 7; ++weekId) {
            String blockName = "TimeBlock_" + weekId;
            String tmp24Block = l_2.f0(json, "Schedule.TimeBlockList." + blockName);
            checkedItems[weekId] = tmp24Block.contains("1");
            // Only the first day with any '1' decides the reported times; later days only set
            // their checkedItems entry.
            if (str24Block == null && tmp24Block.contains("1")) {
                str24Block = tmp24Block;
            }
        }

        // No active day, or all 48 slots set, gives the full day from 00:00 to 24:00.
        if (str24Block == null || str24Block.equals("111111111111111111111111111111111111111111111111")) {
            outStartTime[0] = "00:00";
            outEndTime[0] = "24:00";
            return;
        } else {
            int startTime = 30;
            int endTime = 0;
            int endHour = 0;
            int startHour = 0;
            // A block that starts and ends with '1' and contains a '0' wraps past midnight: the
            // first '0' gives the end, and the next '1' after it gives the start. For
            // 111111111111111100000000000000000000000011111111, the first '0' is at 16 (08:00) and
            // the next '1' is at 40 (20:00), so the range is 20:00 to 08:00.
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
                // Otherwise the first '1' is the start and the first '0' after it is the end; a
                // first '1' at index 3 and a later '0' at index 6 give 01:30 to 03:00.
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
                // If the run of '1' reaches the end, i equals the block length; for 48 characters
                // that yields 24:00.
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
     * 获取闹钟计划模式
     *
     * @return {0: 全天防御; 1: 仅白天; 2: 仅夜间; 3: 自定义;}
     */
    public final int getScheduleMode() {
        // An EventTimeSlotList.SchedTimeSlot entry takes precedence; Schedule.AllDay and the
        // weekly blocks are consulted only without it.
        if (isEventScheduleAbsent()) {
            if (l_2.n0(json, "Schedule.AllDay", false) == false) {
                boolean isOffic = true;
                boolean isHome = true;
                // Mode 1 needs every day to equal the pattern with slots 16 to 39 set (08:00 to
                // 20:00), and mode 2 needs every day to equal its complement (20:00 to 08:00); a
                // single differing day gives 3.
                for (int i = 0; i <= 6; ++i) {
                    String str = l_2.f0(json, "Schedule.TimeBlockList." + "TimeBlock_" + i);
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
        } else { //new schedule
            JSONArray slots = l_2.U(json, "EventTimeSlotList.SchedTimeSlot");
            // The first enabled slot decides: ID 1 gives 0, 2 gives 1, 3 gives 2, and any other ID
            // gives 3. Later slots are not examined.
            for (int i = 0; i < slots.length(); ++i) {
                JSONObject o = slots.optJSONObject(i);
                if (l_2.n0(o, "Enable", false)) {
                    int id = l_2.Z(o, "ID", 0);
                    if (id == 1) return 0;
                    else if (id == 2) return 1;
                    else if (id == 3) return 2;
                    else return 3;
                }
            }
            // No enabled slot, including an empty array, falls back to 3.
            return 3;
        }

    }
}
