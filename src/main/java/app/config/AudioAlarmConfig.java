/*
 * Holds a device audio alarm configuration that works with one of two key sets. With peopleMode
 * set, reads and writes use PeopleAudioType and AudioOutputDelay; otherwise they use Type and
 * Delay. The constructor fills labels with localized text for each known type key, so raw type
 * strings from the configuration can be shown through getAudioTypeLabel and translateLabels.
 * Getters and setters work on the inherited json, and toXml copies json values into the inherited
 * xml text through replaceTag, choosing the element set by the same flag. Set peopleMode before
 * calling any of these, since every method branches on it at call time.
 */
package app.config;

import android.content.Context;

import com.zaltatia.ipc.R;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 音频报警配置
 */
public final class AudioAlarmConfig extends ConfigBase {
    /**
     * Chooses the key set for every read, write and toXml. Changing it later switches which json
     * keys are used; it does not move the stored values.
     */
    public boolean peopleMode;
    /**
     * Maps a raw type key to its localized label. It holds each Keys constant plus "welcome", all
     * filled in the constructor.
     */
    public HashMap labels;
    private static final String keyWelcome = "welcome";
    /**
     * Has four entries, the same count as the levels 0 to 3 that getDelayLevel returns for the
     * thresholds 5, 10 and 20.
     */
    public List<String> durations;

    /**
     * Type identifiers spelled as the configuration spells them, spaces and case included. They
     * are matched exactly as keys into labels.
     */
    public static class Keys {
        public static final String alarm = "alarm";
        public static final String dog = "dog";
        public static final String warningArea = "warning area";
        public static final String monitoringArea = "monitoring area";
        public static final String deepWaterWarning = "Deep Water Warning";
        public static final String privateTerritory = "Private territory";
        public static final String dangerZone = "danger zone";
        public static final String valuableObjects = "Valuable objects";
        public static final String highWarning = "High Warning";
        public static final String privateParking = "Private Parking";
        public static final String mindPersonalBelongings = "MindPersonalBelongings";
        public static final String catchThief = "CatchThief";
        public static final String help = "Help";
        public static final String custom = "custom";
        public static final String youHaveOffDuty = "YouHaveOffDuty";
    }

    public AudioAlarmConfig(Context context) {
        this.context = context;
        this.durations = Arrays.asList("5s", "10s", "20s", "30s");
        this.labels = new HashMap();
        this.labels.put(Keys.alarm, context.getString(R.string.audio_type_alarm));
        this.labels.put(Keys.dog, context.getString(R.string.audio_type_dog));
        this.labels.put(Keys.warningArea, context.getString(R.string.audio_type_warning_area));
        this.labels.put(Keys.monitoringArea, context.getString(R.string.audio_type_monitoring_area));
        // "welcome" gets a label even though it has no Keys constant, so it translates like the
        // others.
        this.labels.put(keyWelcome, context.getString(R.string.audio_type_welcome));

        this.labels.put(Keys.deepWaterWarning, context.getString(R.string.audio_type_deep_water_warning));
        this.labels.put(Keys.privateTerritory, context.getString(R.string.audio_type_private_territory));
        this.labels.put(Keys.dangerZone, context.getString(R.string.audio_type_danger_zone));
        this.labels.put(Keys.valuableObjects, context.getString(R.string.audio_type_valuable_objects));
        this.labels.put(Keys.highWarning, context.getString(R.string.audio_type_high_warning));
        this.labels.put(Keys.privateParking, context.getString(R.string.audio_type_private_parking));
        this.labels.put(Keys.mindPersonalBelongings, context.getString(R.string.audio_type_mind_personal_belongings));
        this.labels.put(Keys.catchThief, context.getString(R.string.audio_type_catch_thief));
        this.labels.put(Keys.help, context.getString(R.string.audio_type_help));
        this.labels.put(Keys.custom, context.getString(R.string.audio_type_custom));
        this.labels.put(Keys.youHaveOffDuty, context.getString(R.string.audio_type_you_have_off_duty));
    }

    /**
     * Maps each item to its label when labels has it and keeps it unchanged otherwise, in a new
     * list of the same size and order. For example, ["dog", "xyz"] gives [the dog label, "xyz"].
     */
    public List<String> translateLabels(List<String> list) {
        ArrayList<String> result = new ArrayList<>();

        for (String item : list) {
            if (this.labels.containsKey(item)) {
                result.add((String) this.labels.get(item));
            } else {
                result.add(item);
            }
        }

        return result;
    }

    public String getAudioType() {
        return this.peopleMode ? l_2.g0(this.json, "PeopleAudioType", "") : l_2.g0(this.json, "Type", "");
    }

    /**
     * Uses the same key choice as getAudioType, then the lookup of translateLabels for that single
     * value, so an unknown or empty type comes back as it is.
     */
    public String getAudioTypeLabel() {
        String value = this.peopleMode ? l_2.g0(this.json, "PeopleAudioType", "") : l_2.g0(this.json, "Type", "");

        return this.labels.containsKey(value) ? (String) this.labels.get(value) : value;
    }

    /**
     * Buckets the delay into a level with inclusive upper bounds: 7 gives 1, 20 gives 2, 25 gives
     * 3, and 0 or any negative value gives 0.
     */
    public int getDelayLevel() {
        int delay = this.peopleMode ? l_2.Z(this.json, "AudioOutputDelay", 0) : l_2.Z(this.json, "Delay", 0);

        if (delay <= 5) {
            return 0;
        } else if (delay <= 10) {
            return 1;
        } else if (delay <= 20) {
            return 2;
        } else {
            return 3;
        }
    }

    public boolean isEnabled() {
        return l_2.n0(this.json, "Enable", false);
    }

    /**
     * Each replaceTag call receives the buffer from the previous call and returns the buffer for
     * the next, so all replacements stack onto one copy of xml.
     */
    public final String toXml() {
        StringBuffer sb = new StringBuffer(this.xml);

        if (this.peopleMode) {
            sb = replaceTag(sb, "AudioOutputDelay", new StringBuilder().append("<AudioOutputDelay>").append(l_2.i0(this.json, "AudioOutputDelay")).append("</AudioOutputDelay>").toString());
            sb = replaceTag(sb, "AudioVolume", new StringBuilder().append("<AudioVolume>").append(l_2.i0(this.json, "AudioVolume")).append("</AudioVolume>").toString());
            sb = replaceTag(sb, "Enable", new StringBuilder().append("<Enable>").append(l_2.i0(this.json, "Enable")).append("</Enable>").toString());

            // The type elements below all receive the same getAudioType value, which is
            // PeopleAudioType, so in people mode they are written identical.
            sb = replaceTag(sb, "PeopleAudioType", new StringBuilder().append("<PeopleAudioType>").append(getAudioType()).append("</PeopleAudioType>").toString());

            sb = replaceTag(sb, "CarAudioType", new StringBuilder().append("<CarAudioType>").append(getAudioType()).append("</CarAudioType>").toString());
            sb = replaceTag(sb, "FireAudioType", new StringBuilder().append("<FireAudioType>").append(getAudioType()).append("</FireAudioType>").toString());
            sb = replaceTag(sb, "CryScreamAudioType", new StringBuilder().append("<CryScreamAudioType>").append(getAudioType()).append("</CryScreamAudioType>").toString());
            sb = replaceTag(sb, "PassengerInAudioType", new StringBuilder().append("<PassengerInAudioType>").append(getAudioType()).append("</PassengerInAudioType>").toString());
            sb = replaceTag(sb, "PassengerOutAudioType", new StringBuilder().append("<PassengerOutAudioType>").append(getAudioType()).append("</PassengerOutAudioType>").toString());
            sb = replaceTag(sb, "IntelligenceTrackAudioType", new StringBuilder().append("<IntelligenceTrackAudioType>").append(getAudioType()).append("</IntelligenceTrackAudioType>").toString());
            sb = replaceTag(sb, "TrafficStatisticsInAudioType", new StringBuilder().append("<TrafficStatisticsInAudioType>").append(getAudioType()).append("</TrafficStatisticsInAudioType>").toString());
            sb = replaceTag(sb, "TrafficStatisticsOutAudioType", new StringBuilder().append("<TrafficStatisticsOutAudioType>").append(getAudioType()).append("</TrafficStatisticsOutAudioType>").toString());
        } else {
            // Outside people mode, only these four elements are rewritten.
            sb = replaceTag(sb, "Delay", new StringBuilder().append("<Delay>").append(l_2.i0(this.json, "Delay")).append("</Delay>").toString());
            sb = replaceTag(sb, "Enable", new StringBuilder().append("<Enable>").append(l_2.i0(this.json, "Enable")).append("</Enable>").toString());
            sb = replaceTag(sb, "Type", new StringBuilder().append("<Type>").append(l_2.i0(this.json, "Type")).append("</Type>").toString());
            sb = replaceTag(sb, "Volume", new StringBuilder().append("<Volume>").append(l_2.i0(this.json, "Volume")).append("</Volume>").toString());
        }

        return sb.toString();
    }

    /**
     * In people mode, seven type keys receive the same value, which keeps them equal; otherwise
     * only Type changes.
     */
    public void setAudioType(String value) {
        if (this.peopleMode) {
            l_2.D0(this.json, "CarAudioType", value);
            l_2.D0(this.json, "CryScreamAudioType", value);
            l_2.D0(this.json, "FireAudioType", value);
            l_2.D0(this.json, "IntelligenceTrackAudioType", value);
            l_2.D0(this.json, "PassengerInAudioType", value);
            l_2.D0(this.json, "PassengerOutAudioType", value);
            l_2.D0(this.json, "PeopleAudioType", value);
        } else {
            l_2.D0(this.json, "Type", value);
        }
    }
}
