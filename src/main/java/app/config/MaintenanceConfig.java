/*
 * Wraps a device maintenance configuration whose behaviour depends on the mode passed to the
 * constructor. Mode 1 serves the scheduled maintenance fields Enable, Mode, WeekDayMask and
 * MaintemanceTime, while any other mode serves stream overlay flags. For modes other than 2, the
 * constructor also fills options with localized choice labels. MaintemanceTime holds a date part
 * and a time part separated by "T", which getDateDigits, getTimeDigits, getDate, getTime and
 * setMaintenanceTime split and rebuild. toXml copies json values back into the inherited xml
 * through replaceTag, with the element set picked by mode.
 */
package app.config;

import android.content.Context;

import com.zaltatia.ipc.R;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * 维护配置
 */
public final class MaintenanceConfig extends ConfigBase {
    /**
     * Holds a list of three labels in mode 1, the Context itself in mode 2, and a list of four
     * labels in any other mode.
     */
    public Object options;
    /**
     * Fixed at construction, and toXml branches on it, so one instance always writes the same
     * element set.
     */
    public final int mode;

    public MaintenanceConfig(Context context, int type) {
        this.mode = type;

        switch (type) {
            case 1:
                this.context = context;
                this.options = Arrays.asList(this.context.getString(R.string.maintenance_mode_devices)
                        , this.context.getString(R.string.maintenance_mode_everyday)
                        , this.context.getString(R.string.maintenance_mode_everyweek));
                break;
            case 2:
                this.options = context;
                break;
            default:
                this.context = context;
                // Four labels in the order alarm, people, car, motion, read from string resources.
                this.options = Arrays.asList(context.getString(R.string.maintenance_more_mode_alarm)
                        , context.getString(R.string.maintenance_more_mode_people)
                        , context.getString(R.string.maintenance_more_mode_car)
                        , context.getString(R.string.maintenance_more_mode_motion));
                break;
        }
    }

    public boolean isEnabled() {
        return l_2.n0(this.json, "Enable", false);
    }

    public String getDate() {
        String digits = getDateDigits();
        int year = Integer.parseInt(digits.substring(0, 4));
        int month = Integer.parseInt(digits.substring(4, 6));
        int day = Integer.parseInt(digits.substring(6, 8));

        // Digits 0-3 are the year, 4-5 the month and 6-7 the day. A zero in any part, such as a
        // month of 00, falls back to today's date formatted as yyyy-MM-dd.
        if (year == 0 || month == 0 || day == 0) {
            return l_2.y0(new Date(System.currentTimeMillis()), "yyyy-MM-dd");
        }

        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * Expects at least six digits after the T, two each for hour, minute and second; for example,
     * 083000 gives 08:30:00.
     */
    public String getTime() {
        String digits = getTimeDigits();
        int hour = Integer.parseInt(digits.substring(0, 2));
        int minute = Integer.parseInt(digits.substring(2, 4));
        int second = Integer.parseInt(digits.substring(4, 6));

        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
    }

    public String getDateDigits() {
        String dateTime = l_2.f0(this.json, "MaintemanceTime");
        // Takes everything before the first T. An all-zero date becomes today as yyyyMMdd, so a
        // configuration without a date still yields a usable value.
        String date = dateTime.split("T")[0];

        if (date.equals("00000000")) {
            date = l_2.y0(new Date(System.currentTimeMillis()), "yyyyMMdd");
        }

        return date;
    }

    public String getTimeDigits() {
        String dateTime = l_2.f0(this.json, "MaintemanceTime");

        // An empty value gives an empty string; otherwise the result is the part after the first
        // T.
        return dateTime.isEmpty()
                ? ""
                : dateTime.split("T")[1];
    }

    /**
     * "everyweek" gives 0 and "everyday" gives 1. Any other value, including the "once" default
     * for a missing key, gives 2.
     */
    public int getModeIndex() {
        String value = l_2.g0(this.json, "Mode", "once");

        if (value.equals("everyweek")) {
            return 0;
        } else if (value.equals("everyday")) {
            return 1;
        } else {
            return 2;
        }
    }

    public final String toXml() {
        StringBuffer sb;

        switch (this.mode) {
            case 1:
                sb = new StringBuffer(this.xml);
                // Unlike the keys below, Enable is written unconditionally, from isEnabled.
                sb = replaceTag(sb, "Enable", new StringBuilder().append("<Enable>").append(isEnabled()).append("</Enable>").toString());
                // A key that the device did not send is skipped; the others still take their
                // values.
                try {
                    // A JSONException leaves the replacements made before it in sb and skips the
                    // rest of this block.
                    if (this.json.has("Mode")) sb = replaceTag(sb, "Mode", "<Mode>" + this.json.get("Mode") + "</Mode>");
                    if (this.json.has("WeekDayMask")) sb = replaceTag(sb, "WeekDayMask", "<WeekDayMask>" + this.json.get("WeekDayMask") + "</WeekDayMask>");
                    if (this.json.has("MaintemanceTime")) sb = replaceTag(sb, "MaintemanceTime", "<MaintemanceTime>" + this.json.get("MaintemanceTime") + "</MaintemanceTime>");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return sb.toString();
            // Mode 2 and every mode other than 1 write the overlay elements, skipping those that
            // the device did not send.
            default:
                // Values go in through string concatenation of the stored object, so a boolean
                // becomes true or false in the text.
                StringBuffer sb2 = new StringBuffer(this.xml);
                try {
                    if (this.json.has("MainStreamOverlay")) sb2 = replaceTag(sb2, "MainStreamOverlay", "<MainStreamOverlay>" + this.json.get("MainStreamOverlay") + "</MainStreamOverlay>");
                    if (this.json.has("SubStreamOverlay")) sb2 = replaceTag(sb2, "SubStreamOverlay", "<SubStreamOverlay>" + this.json.get("SubStreamOverlay") + "</SubStreamOverlay>");

                    if (this.json.has("MainStreamPeopleOverlay")) sb2 = replaceTag(sb2, "MainStreamPeopleOverlay", "<MainStreamPeopleOverlay>" + this.json.get("MainStreamPeopleOverlay") + "</MainStreamPeopleOverlay>");
                    if (this.json.has("MainStreamFaceOverlay")) sb2 = replaceTag(sb2, "MainStreamFaceOverlay", "<MainStreamFaceOverlay>" + this.json.get("MainStreamFaceOverlay") + "</MainStreamFaceOverlay>");
                    if (this.json.has("MainStreamAreaOverlay")) sb2 = replaceTag(sb2, "MainStreamAreaOverlay", "<MainStreamAreaOverlay>" + this.json.get("MainStreamAreaOverlay") + "</MainStreamAreaOverlay>");
                    if (this.json.has("MainStreamAssisstantLineOverlay")) sb2 = replaceTag(sb2, "MainStreamAssisstantLineOverlay", "<MainStreamAssisstantLineOverlay>" + this.json.get("MainStreamAssisstantLineOverlay") + "</MainStreamAssisstantLineOverlay>");
                    if (this.json.has("MainStreamPFStatisticsOverlay")) sb2 = replaceTag(sb2, "MainStreamPFStatisticsOverlay", "<MainStreamPFStatisticsOverlay>" + this.json.get("MainStreamPFStatisticsOverlay") + "</MainStreamPFStatisticsOverlay>");
                    if (this.json.has("SubStreamPeopleOverlay")) sb2 = replaceTag(sb2, "SubStreamPeopleOverlay", "<SubStreamPeopleOverlay>" + this.json.get("SubStreamPeopleOverlay") + "</SubStreamPeopleOverlay>");
                    if (this.json.has("SubStreamFaceOverlay")) sb2 = replaceTag(sb2, "SubStreamFaceOverlay", "<SubStreamFaceOverlay>" + this.json.get("SubStreamFaceOverlay") + "</SubStreamFaceOverlay>");
                    if (this.json.has("SubStreamAreaOverlay")) sb2 = replaceTag(sb2, "SubStreamAreaOverlay", "<SubStreamAreaOverlay>" + this.json.get("SubStreamAreaOverlay") + "</SubStreamAreaOverlay>");
                    if (this.json.has("SubStreamAssisstantLineOverlay")) sb2 = replaceTag(sb2, "SubStreamAssisstantLineOverlay", "<SubStreamAssisstantLineOverlay>" + this.json.get("SubStreamAssisstantLineOverlay") + "</SubStreamAssisstantLineOverlay>");
                    if (this.json.has("SubStreamPFStatisticsOverlay")) sb2 = replaceTag(sb2, "SubStreamPFStatisticsOverlay", "<SubStreamPFStatisticsOverlay>" + this.json.get("SubStreamPFStatisticsOverlay") + "</SubStreamPFStatisticsOverlay>");

                    if (this.json.has("MainStreamCarOverlay")) sb2 = replaceTag(sb2, "MainStreamCarOverlay", "<MainStreamCarOverlay>" + this.json.get("MainStreamCarOverlay") + "</MainStreamCarOverlay>");
                    if (this.json.has("SubStreamCarOverlay")) sb2 = replaceTag(sb2, "SubStreamCarOverlay", "<SubStreamCarOverlay>" + this.json.get("SubStreamCarOverlay") + "</SubStreamCarOverlay>");

                    if (this.json.has("MainStreamFireOverlay")) sb2 = replaceTag(sb2, "MainStreamFireOverlay", "<MainStreamFireOverlay>" + this.json.get("MainStreamFireOverlay") + "</MainStreamFireOverlay>");
                    if (this.json.has("SubStreamFireOverlay")) sb2 = replaceTag(sb2, "SubStreamFireOverlay", "<SubStreamFireOverlay>" + this.json.get("SubStreamFireOverlay") + "</SubStreamFireOverlay>");
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                return sb2.toString();
        }
    }

    /**
     * Writes both streams, so after a call isPeopleOverlayOn returns the given value.
     */
    public final void setPeopleOverlay(boolean value) {
        l_2.D0(this.json, "MainStreamPeopleOverlay", value);
        l_2.D0(this.json, "SubStreamPeopleOverlay", value);
    }

    /**
     * True when either the main or the sub stream flag is on.
     */
    public final boolean isPeopleOverlayOn() {
        return l_2.n0(this.json, "MainStreamPeopleOverlay", false) || l_2.n0(this.json, "SubStreamPeopleOverlay", false);
    }

    public final boolean isAreaOverlayOn() {
        return l_2.n0(this.json, "MainStreamAreaOverlay", false) || l_2.n0(this.json, "SubStreamAreaOverlay", false);
    }

    /**
     * Returns one Boolean for each of the first seven characters of WeekDayMask, true only for
     * "1". The mask needs at least seven characters, or substring throws.
     */
    public final List getWeekDays() {
        List list = new ArrayList();
        String value = l_2.f0(this.json, "WeekDayMask");

        for (int i = 0; i < 7; i++) {
            list.add(value.substring(i, i + 1).equals("1"));
        }

        return list;
    }

    /**
     * Keeps the current date part, with an all-zero date replaced by today, and puts the given
     * text after the T. Pass six time digits so getTime can parse the value back.
     */
    public void setMaintenanceTime(String time) {
        l_2.D0(this.json, "MaintemanceTime", getDateDigits() + "T" + time);
    }
}
