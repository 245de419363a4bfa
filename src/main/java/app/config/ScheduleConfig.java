/*
 * Reads and edits a weekly schedule held in ConfigBase's json: an AllDay flag plus seven
 * 48-character strings of 0s and 1s under TimeBlockList.TimeBlock_0 to _6. Index i stands for the
 * half hour starting at i/2 hours. getTimeRange turns the first non-empty day into start and end
 * times and marks which days have any active slot. getScheduleType classifies the whole week
 * against two fixed patterns, and the block helpers test, read and fill single days.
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

public final class ScheduleConfig extends ConfigBase {
    public List<String> timeRangeLabels;

    public ScheduleConfig(Context context) {
        this.timeRangeLabels = Arrays.asList(context.getString(R.string.ALL_DAY), context.getString(R.string.WORKDAY), context.getString(R.string.WEEKEND), context.getString(R.string.ALLTIME));
    }

    /**
     * Results come back through element 0 of startTime and endTime and elements 0 to 6 of
     * weeklyScheduleExists, so each array must be at least that long. When json is null the range
     * is 00:00–24:00 and weeklyScheduleExists is left untouched.
     */
    public final void getTimeRange(String[] startTime, String[] endTime, boolean[] weeklyScheduleExists) {
        if (this.json == null) {
            startTime[0] = "00:00";
            endTime[0] = "24:00";
            return;
        }
        String selectedTimeBlock = null;
        // Every day's flag is set, but only the first day containing a 1 supplies the range; later
        // days are not compared.
        for (int i = 0; i < 7; i++) {
            String d = android.support.v4.media.a_2.d("TimeBlock_", i);
            String string = l_2.f0(this.json, "TimeBlockList." + d);
            weeklyScheduleExists[i] = string.contains("1");
            if (selectedTimeBlock == null && string.contains("1")) {
                selectedTimeBlock = string;
            }
        }
        // A week with no active slot and a fully active first day both give 00:00–24:00.
        if (selectedTimeBlock == null || selectedTimeBlock.equals("111111111111111111111111111111111111111111111111")) {
            startTime[0] = "00:00";
            endTime[0] = "24:00";
            return;
        }
        int startHour;
        int startMinute;
        int endHour;
        int endMinute;
        int index = 0;
        // Example of the wrapping case: four 1s, forty 0s and four 1s stop the first scan at index
        // 4 (end 02:00) and the second at index 44 (start 22:00), giving 22:00–02:00.
        if (selectedTimeBlock.substring(0, 1).equals("1") && selectedTimeBlock.substring(selectedTimeBlock.length() - 1, selectedTimeBlock.length()).equals("1") && selectedTimeBlock.contains("0")) {
            // The range wraps past midnight: it ends at the first "0" and starts at the next "1"
            endHour = 0;
            endMinute = 0;
            while (index < selectedTimeBlock.length()) {
                if (selectedTimeBlock.substring(index, index + 1).equals("0")) {
                    endHour = index / 2;
                    endMinute = index % 2 == 0 ? 0 : 30;
                    break;
                }
                index++;
            }
            startHour = 0;
            startMinute = 0;
            // This scan continues from where the first one stopped, so it finds the 1 after the
            // gap rather than the one at index 0.
            while (index < selectedTimeBlock.length()) {
                if (selectedTimeBlock.substring(index, index + 1).equals("1")) {
                    startHour = index / 2;
                    startMinute = index % 2 == 0 ? 0 : 30;
                    break;
                }
                index++;
            }
        } else {
            startHour = 0;
            startMinute = 0;
            // Otherwise the range is the first run of 1s. With 1s at indices 16 to 39, start is
            // index 16 (08:00) and end is the 0 at index 40 (20:00). Any later run is ignored.
            while (index < selectedTimeBlock.length()) {
                if (selectedTimeBlock.substring(index, index + 1).equals("1")) {
                    startHour = index / 2;
                    startMinute = index % 2 == 0 ? 0 : 30;
                    break;
                }
                index++;
            }
            boolean endFound = false;
            endHour = 0;
            endMinute = 0;
            while (index < selectedTimeBlock.length()) {
                if (selectedTimeBlock.substring(index, index + 1).equals("0")) {
                    endHour = index / 2;
                    endMinute = index % 2 == 0 ? 0 : 30;
                    endFound = true;
                    break;
                }
                index++;
            }
            // A run that reaches the end leaves index at the string length, which is 48 for a full
            // block and yields 24:00.
            if (!endFound) {
                endHour = index / 2;
                endMinute = index % 2 == 0 ? 0 : 30;
            }
        }
        Locale locale = Locale.ENGLISH;
        startTime[0] = String.format(locale, String.format(locale, "%02d:%02d", startHour, startMinute));
        endTime[0] = String.format(locale, String.format(locale, "%02d:%02d", endHour, endMinute));
    }

    public final boolean isTimeBlockEmpty(int n) {
        JSONObject jSONObject = this.json;
        if (jSONObject == null) {
            return true;
        }
        // Same emptiness test as the motion schedule, but under TimeBlockList without the Schedule
        // prefix.
        return l_2.f0(jSONObject, "TimeBlockList.TimeBlock_" + n).equals("000000000000000000000000000000000000000000000000");
    }

    public final int getTimeBlockDigit(int n, int n2) {
        JSONObject jSONObject = this.json;
        if (jSONObject == null) {
            return 0;
        }
        // Reads the first character of hour n2's pair on day n.
        return Integer.parseInt(l_2.f0(jSONObject, "TimeBlockList.TimeBlock_" + n).substring(n2 * 2, (n2 * 2) + 1));
    }

    public final void setTimeBlockValue(int n, int n2) {
        if (this.json == null) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int n3 = 0;
        while (n3 < 24) {
            // Fills all 48 half hours of day n with the single digit n2.
            stringBuffer.append(String.format(Locale.ENGLISH, "%d%d", n2, n2));
            ++n3;
        }
        l_2.D0(this.json, android.support.v4.media.a_2.d("TimeBlockList.TimeBlock_", n), stringBuffer.toString());
    }

    public final int getScheduleType() {
        boolean allDaytime = true;
        boolean allNighttime = true;
        // AllDay true returns 0 before any block is read.
        if (l_2.n0(this.json, "AllDay", false)) {
            return 0;
        }
        for (int i = 0; i <= 6; ++i) {
            String string = l_2.f0(this.json, "TimeBlockList.TimeBlock_" + i);
            // Returns 1 only if all seven days match the pattern active from index 16 to 39
            // (08:00–20:00), and 2 only if all seven match its complement (00:00–08:00 and
            // 20:00–24:00). Any other week returns 3.
            if (!string.equals("000000000000000011111111111111111111111100000000")) {
                allDaytime = false;
            }
            if (!string.equals("111111111111111100000000000000000000000011111111")) {
                allNighttime = false;
            }
        }
        return allDaytime ? 1 : (allNighttime ? 2 : 3);
    }

}
