/*
 * Edits a motion-detection configuration held in ConfigBase's json and writes it back into the xml
 * template. Sensitivity has two encodings, chosen by useV1Sensitivity: a number under SenstiveV1
 * or a word under Senstive. Both are folded into the indices 0 to 2. The schedule keeps one string
 * of 0s and 1s per day under Schedule.TimeBlockList.TimeBlock_0 to _6, two characters per hour.
 * toXml rebuilds the enable flag, sensitivity, tracking, six trigger elements, the schedule and
 * the region list, and passes each to replaceTag on a copy of xml.
 */
package app.config;

import com.zaltatia.ipc.R;
import android.content.Context;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;
import util.StringBuilders;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MotionDetectConfig2 extends ConfigBase {
    /**
     * Three labels; getSensitivityLevel also returns a value from 0 to 2.
     */
    public List<String> sensitivityLabels;
    /**
     * Chooses which sensitivity key getSensitivityLevel reads and toXml writes. It is false by
     * default, so the Senstive word is used.
     */
    public boolean useV1Sensitivity = false;

    public MotionDetectConfig2(Context context) {
        this.context = context;
        this.sensitivityLabels = Arrays.asList(context.getString(R.string.MOTIONDETECT_SENSITIVITY_OPTION_1), context.getString(R.string.MOTIONDETECT_SENSITIVITY_OPTION_2), context.getString(R.string.MOTIONDETECT_SENSITIVITY_OPTION_3));
    }

    public boolean isEnabled() {
        return l_2.n0(this.json, "Enable", false);
    }

    public int getSensitivityLevel() {
        if (this.useV1Sensitivity) {
            // Numeric form with default 15: up to 15 gives 0, 16 to 25 gives 1, and above 25 gives
            // 2. For example, 20 gives 1.
            int i = l_2.Z(this.json, "SenstiveV1", 15);
            if (i <= 15) {
                return 0;
            }
            return i <= 25 ? 1 : 2;
        }
        // Word form with default "low": "high" gives 2, "middle" gives 1, and anything else, "low"
        // included, gives 0.
        String stringOrDefault = l_2.g0(this.json, "Senstive", "low");
        if (stringOrDefault.equals("high")) {
            return 2;
        }
        return stringOrDefault.equals("middle") ? 1 : 0;
    }

    public boolean isTrack() {
        return l_2.n0(this.json, "Track", false);
    }

    public boolean isTimeBlockEmpty(int i) {
        JSONObject jSONObject = this.json;
        if (jSONObject == null) {
            return true;
        }
        // A day counts as empty only when its block equals 48 zeros. A null json also counts as
        // empty.
        return l_2.f0(jSONObject, "Schedule.TimeBlockList.TimeBlock_" + i).equals("000000000000000000000000000000000000000000000000");
    }

    public int getTimeBlockDigit(int i, int i2) {
        JSONObject jSONObject = this.json;
        if (jSONObject == null) {
            return 0;
        }
        // Reads the character at 2*i2, the first of hour i2's pair, so hour 3 reads index 6. A
        // non-digit there makes parseInt throw NumberFormatException.
        return Integer.parseInt(l_2.f0(jSONObject, "Schedule.TimeBlockList.TimeBlock_" + i).substring(i2 * 2, (i2 * 2) + 1));
    }

    public void setTimeBlockValue(int n, int n2) {
        if (this.json == null) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        int n3 = 0;
        // Writes n2 twice for each of 24 hours: 1 yields 48 ones and 0 yields 48 zeros. A
        // two-digit n2 would make the block longer than 48 characters.
        while (n3 < 24) {
            stringBuffer.append(String.format(Locale.ENGLISH, "%d%d", n2, n2));
            ++n3;
        }
        l_2.D0(this.json, android.support.v4.media.a_2.d("Schedule.TimeBlockList.TimeBlock_", n), stringBuffer.toString());
    }

    public String toXml() {
        StringBuffer stringBuffer = new StringBuffer(this.xml);
        replaceTag(stringBuffer, "Enable", StringBuilders.of("<Enable>").append(this.isEnabled()).append("</Enable>").toString());
        // Only the key selected by useV1Sensitivity is passed to replaceTag; the other sensitivity
        // tag is not touched.
        if (this.useV1Sensitivity) {
            replaceTag(stringBuffer, "SenstiveV1", StringBuilders.of("<SenstiveV1>").append(l_2.i0(this.json, "SenstiveV1")).append("</SenstiveV1>").toString());
        } else {
            replaceTag(stringBuffer, "Senstive", StringBuilders.of("<Senstive>").append(l_2.i0(this.json, "Senstive")).append("</Senstive>").toString());
        }
        replaceTag(stringBuffer, "Track", StringBuilders.of("<Track>").append(l_2.i0(this.json, "Track")).append("</Track>").toString());
        replaceTag(stringBuffer, "BeepAlert", "<BeepAlert Version=\"1.0\"><Enable>" + l_2.i0(this.json, "Trigger.BeepAlert.Enable") + "</Enable></BeepAlert>");
        replaceTag(stringBuffer, "Ftp", "<Ftp Version=\"1.0\"><Enable>" + l_2.i0(this.json, "Trigger.Ftp.Enable") + "</Enable></Ftp>");
        replaceTag(stringBuffer, "Mail", "<Mail Version=\"1.0\"><Enable>" + l_2.i0(this.json, "Trigger.Mail.Enable") + "</Enable></Mail>");
        replaceTag(stringBuffer, "Push", "<Push Version=\"1.0\"><Enable>" + l_2.i0(this.json, "Trigger.Push.Enable") + "</Enable></Push>");
        // Snapshot and Record carry an empty mask element next to Enable.
        replaceTag(stringBuffer, "Snapshot", "<Snapshot Version=\"1.0\"><Enable>" + l_2.i0(this.json, "Trigger.Snapshot.Enable") + "</Enable><SnapshotMask></SnapshotMask></Snapshot>");
        replaceTag(stringBuffer, "Record", "<Record Version=\"1.0\"><Enable>" + l_2.i0(this.json, "Trigger.Record.Enable") + "</Enable><RecordMask></RecordMask></Record>");
        // AllDay is read as a boolean with default false. The seven day blocks are inserted as
        // read.
        replaceTag(stringBuffer, "Schedule", "<Schedule Version=\"1.0\"><AllDay>" + l_2.n0(this.json, "Schedule.AllDay", false) + "</AllDay><TimeBlockList Version=\"1.0\"><TimeBlock_0>" + l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_0") + "</TimeBlock_0><TimeBlock_1>" + l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_1") + "</TimeBlock_1><TimeBlock_2>" + l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_2") + "</TimeBlock_2><TimeBlock_3>" + l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_3") + "</TimeBlock_3><TimeBlock_4>" + l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_4") + "</TimeBlock_4><TimeBlock_5>" + l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_5") + "</TimeBlock_5><TimeBlock_6>" + l_2.i0(this.json, "Schedule.TimeBlockList.TimeBlock_6") + "</TimeBlock_6></TimeBlockList></Schedule>");
        // Regions are concatenated in array order, each with ID and two corner coordinates, and 0
        // is passed as the default for every field.
        JSONArray jSONArray = l_2.U(this.json, "PeopleDetectRegionList.Region");
        StringBuilder stringBuilder = new StringBuilder().append("<PeopleDetectRegionList Version=\"1.0\">");
        String string = "";
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.optJSONObject(i);
            string = StringBuilders.of(string).append(String.format(Locale.ENGLISH, "<Region Version=\"1.0\"><ID>%d</ID><TopLeftX>%d</TopLeftX><TopLeftY>%d</TopLeftY><BottomRightX>%d</BottomRightX><BottomRightY>%d</BottomRightY></Region>", l_2.Z(jSONObject, "ID", 0), l_2.Z(jSONObject, "TopLeftX", 0), l_2.Z(jSONObject, "TopLeftY", 0), l_2.Z(jSONObject, "BottomRightX", 0), l_2.Z(jSONObject, "BottomRightY", 0))).toString();
        }
        replaceTag(stringBuffer, "PeopleDetectRegionList", android.support.v4.media.a_2.g(stringBuilder, string, "</PeopleDetectRegionList>"));
        return stringBuffer.toString();
    }

}
