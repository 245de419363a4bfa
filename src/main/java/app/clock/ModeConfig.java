/*
 * Wraps a device's day/night mode settings. The constructor loads fixed label lists from
 * resources, and the methods translate between the raw Mode and related JSON fields and what the
 * UI shows. Five raw modes (initiative, day, night, time, passivity) collapse into one NormalMode;
 * other modes are shown through modeNames, which callers must fill. Apart from getModeName, the
 * methods assume load has already put json in place, and toXml writes every json key back into the
 * stored xml.
 */
package app.clock;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

public final class ModeConfig extends ConfigBase {

    public ArrayList labels = new ArrayList();
    public ArrayList switchLabels = new ArrayList();
    public ArrayList workModeLabels = new ArrayList();
    /**
     * Five level strings, 0 to 99 in steps of 25. The constructor replaces this with a fixed-size
     * Arrays.asList list, so add or remove on it throws.
     */
    public List<String> levels = new ArrayList<>();
    /**
     * Maps mode key to display text; the name methods read it, but nothing in this class fills it.
     */
    public HashMap modeNames = new HashMap();
    public HashMap imageModeNames = new HashMap();
    public boolean colorEnabled;
    public boolean thresholdEnabled;
    public boolean timingEnabled;
    public boolean autoEnabled;

    public Context context4;

    /**
     * Stores context4 for the resource lookups in the name methods and fills the label lists from
     * string resources in a fixed order.
     */
    public ModeConfig(Context context) {

        context4 = context;

        switchLabels.add(context.getString(2131821190));
        switchLabels.add(context.getString(2131821189));

        labels.add(context.getString(2131821203));
        labels.add(context.getString(2131821200));
        labels.add(context.getString(2131821202));
        labels.add(context.getString(2131821204));
        labels.add(context.getString(2131821201));

        levels = Arrays.asList("0", "25", "50", "75", "99");

        workModeLabels.add(context.getString(2131821221));
        workModeLabels.add(context.getString(2131821219));
        workModeLabels.add(context.getString(2131821220));
        workModeLabels.add(context.getString(2131821217));
        workModeLabels.add(context.getString(2131821218));
    }

    /**
     * Returns NormalMode when json is null or Mode is one of the five grouped modes. Otherwise it
     * returns the raw Mode text, or null when Mode is missing.
     */
    public final String getModeName() {

        if (json == null)
            return "NormalMode";

        String mode = null;

        try {
            mode = json.getString("Mode");
            if (mode.equals("initiative") || mode.equals("day") || mode.equals("night") || mode.equals("time") || mode.equals("passivity"))
                return "NormalMode";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mode;

    }

    /**
     * NormalMode is stored as passivity with SwitchTime 3, and any other name is written as it is
     * with SwitchTime 0. Example: setMode("color") gives Mode color and SwitchTime 0.
     */
    public final void setMode(String modeName) {

        try {

            if (modeName.equals("NormalMode")) {
                json.put("Mode", "passivity");
                json.put("SwitchTime", 3);
            } else {
                json.put("Mode", modeName);
                json.put("SwitchTime", 0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Applies the first modeNames entry, in the map's iteration order, whose text equals
     * displayName. When the text equals one particular resource string, the mode is taken from the
     * IRCutMode field instead of the key. Nothing happens when no entry matches.
     */
    public final void setModeByDisplayName(String displayName) {

        for (String modeName : (Set<String>) modeNames.keySet()) {

            if (!((String) modeNames.get(modeName)).equals(displayName))
                continue;

            try {
                if (displayName.equals(context4.getString(2131821195)))
                    setMode(json.getString("IRCutMode"));
                else
                    setMode(modeName);
            } catch (JSONException e) {
                // mode stays unchanged when IRCutMode is missing
            }

            break;
        }

    }

    /**
     * Grouped modes all give one resource string. Other modes are looked up in modeNames, so an
     * unmapped mode yields null, and a missing Mode looks up a null key.
     */
    public final String getModeDisplayName() {

        String mode = null;

        try {
            mode = json.getString("Mode");
            if (mode.equals("initiative") || mode.equals("day") || mode.equals("night") || mode.equals("time") || mode.equals("passivity"))
                return context4.getString(2131821208);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return (String) modeNames.get(mode);
    }

    /**
     * Lists display texts in a fixed order: NormalMode, color, intelligent, variableinfraredlight,
     * variablewhitelight. Keys that modeNames lacks are skipped, so the result can have fewer than
     * five entries or be empty.
     */
    public final List<String> getModeDisplayNames() {

        ArrayList<String> names = new ArrayList<>();

        if (modeNames.containsKey("NormalMode"))
            names.add((String) modeNames.get("NormalMode"));
        if (modeNames.containsKey("color"))
            names.add((String) modeNames.get("color"));
        if (modeNames.containsKey("intelligent"))
            names.add((String) modeNames.get("intelligent"));
        if (modeNames.containsKey("variableinfraredlight"))
            names.add((String) modeNames.get("variableinfraredlight"));
        if (modeNames.containsKey("variablewhitelight"))
            names.add((String) modeNames.get("variablewhitelight"));

        return names;
    }

    /**
     * Returns two options; the second one depends on whether Mode is color, and a missing Mode
     * gives the non-color pair.
     */
    public final List<String> getModeOptions() {

        try {
            if (json.getString("Mode").equals("color"))
                return Arrays.asList(context4.getString(2131821186), context4.getString(2131821190));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return Arrays.asList(context4.getString(2131821186), context4.getString(2131821187));
    }

    /**
     * The value normal maps to a fixed resource string, and other ImageMode values go through
     * imageModeNames. The result is null when ImageMode is missing or unmapped.
     */
    public final String getImageModeName() {

        try {
            String imageMode = json.getString("ImageMode");
            if (imageMode.equals("normal"))
                return context4.getString(2131821195);
            else
                return (String) imageModeNames.get(imageMode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Day gives 1, night 2, time 3 and initiative 4. Passivity, any other mode and a missing Mode
     * all give 0.
     */
    public final int getModeIndex() {

        try {
            String mode = json.getString("Mode");
            if (mode.equals("initiative"))
                return 4;
            if (mode.equals("day"))
                return 1;
            if (mode.equals("night"))
                return 2;
            if (mode.equals("time"))
                return 3;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Walks every json key and replaces the element of that name in xml with the key's string
     * value. Keys with no element in xml change nothing, and by replaceTag's rule only the first
     * element of each name is replaced.
     */
    public final String toXml() {

        StringBuffer stringBuffer = new StringBuffer(xml);

        String modeTextTag;

        Iterator<String> keyIter = json.keys();
        String key;

        while (keyIter.hasNext()) {

            key = keyIter.next();

            try {
                modeTextTag = String.format(Locale.ENGLISH, "<%s>%s</%s>", key, json.getString(key), key);
                stringBuffer = replaceTag(stringBuffer, key, modeTextTag);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return stringBuffer.toString();

    }

    /**
     * A missing or non-numeric Sensitivity gives 0.
     */
    public final int getSensitivity() {

        int sensitivity = 0;

        try {
            sensitivity = json.getInt("Sensitivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sensitivity;
    }

    /**
     * Only initiative and passivity have a switch time, each read from its own field. Other modes
     * and any missing field give 0.
     */
    public final int getSwitchTime() {

        String modeName = null;

        try {
            modeName = json.getString("Mode");

            if (modeName.equals("initiative"))
                return json.getInt("InitiveSwitchTime");

            if (modeName.equals("passivity"))
                return json.getInt("PassivitySwitchTime");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * For time and for unrecognised modes, DayEndTime is returned as stored. For
     * variablewhitelight and color, the stop field is cut from index 9 and its first six
     * characters are formatted as hh:mm:ss; for example, text from index 9 beginning 183000 gives
     * 18:30:00. A missing field gives 00:00:00.
     */
    public final String getEndTime() {

        String result;

        try {

            String modeName = json.getString("Mode");

            if (modeName.equals("time"))
                return json.getString("DayEndTime");

            if (modeName.equals("variablewhitelight")) {
                result = json.getString("VarWhiteModeStopTime").substring(9);
                return String.format(Locale.ENGLISH, "%s:%s:%s", result.substring(0, 2), result.substring(2, 4), result.substring(4, 6));
            }

            if (modeName.equals("color")) {
                result = json.getString("CustomStopTime").substring(9);
                return String.format(Locale.ENGLISH, "%s:%s:%s", result.substring(0, 2), result.substring(2, 4), result.substring(4, 6));
            }

            return json.getString("DayEndTime");

        } catch (JSONException e) {
            e.printStackTrace();
            return "00:00:00";
        }
    }

    /**
     * Mirrors getEndTime with DayStartTime, VarWhiteModeStartTime and CustomStartTime, using the
     * same index-9 cut and the same 00:00:00 result when a field is missing.
     */
    public final String getStartTime() {

        String result;

        try {

            String modeName = json.getString("Mode");

            if (modeName.equals("time"))
                return json.getString("DayStartTime");

            if (modeName.equals("variablewhitelight")) {
                result = json.getString("VarWhiteModeStartTime").substring(9);
                return String.format(Locale.ENGLISH, "%s:%s:%s", result.substring(0, 2), result.substring(2, 4), result.substring(4, 6));
            }

            if (modeName.equals("color")) {
                result = json.getString("CustomStartTime").substring(9);
                return String.format(Locale.ENGLISH, "%s:%s:%s", result.substring(0, 2), result.substring(2, 4), result.substring(4, 6));
            }

            return json.getString("DayStartTime");

        } catch (JSONException e) {
            e.printStackTrace();
            return "00:00:00";
        }
    }

    /**
     * Each of three modes keeps auto/custom in its own field, and auto and custom map to 0 and 1.
     * Other modes, other values and missing fields give 0, the same as auto.
     */
    public final int getWorkMode() {

        String modeName = null;
        String result;

        try {

            modeName = json.getString("Mode");

            if (modeName.equals("color")) {
                result = json.getString("ColorWorkmode");
                if (result.equals("auto"))
                    return 0;
                if (result.equals("custom"))
                    return 1;
            } else if (modeName.equals("variableinfraredlight")) {
                result = json.getString("VarInfraredWorkMode");
                if (result.equals("auto"))
                    return 0;
                if (result.equals("custom"))
                    return 1;
            } else if (modeName.equals("variablewhitelight")) {
                result = json.getString("VarWhiteControlMode");
                if (result.equals("auto"))
                    return 0;
                if (result.equals("custom"))
                    return 1;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * A threshold exists only for the two variable-light modes, each in its own field. Other modes
     * or a missing field give 0.
     */
    public final int getThreshold() {

        String modeName = null;
        int result;

        try {

            modeName = json.getString("Mode");

            if (modeName.equals("variableinfraredlight")) {

                result = json.getInt("VariableInfraredThreshold");
                return result;
            } else if (modeName.equals("variablewhitelight")) {

                result = json.getInt("VariableWhiteThreshold");
                return result;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Timing gives 0 and threshold gives 1. Any other value or a missing field also gives 1, so
     * threshold is the fallback.
     */
    public final int getWhiteWorkMode() {

        String result;

        try {

            result = json.getString("VarWhiteWorkMode");
            if (result.equals("timing"))
                return 0;
            if (result.equals("threshold"))
                return 1;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 1;
    }

}
