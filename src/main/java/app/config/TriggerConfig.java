/*
 * Holds alarm trigger settings in ConfigBase's json and writes them back into the xml template.
 * getXml replaces the whole span of Point elements with ones rebuilt from the json Point array. It
 * then sets the two PolygonUseful flags from the boolean fields and rebuilds six trigger elements
 * from their Trigger.*.Enable values. The beep flag is read as a boolean by isBeepAlertEnabled and
 * written as the string "true" or "false" by setBeepAlertEnabled.
 */
package app.config;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import util.StringBuilders;

public final class TriggerConfig extends ConfigBase {
    /**
     * Written into PolygonUseful by getXml; nothing here reads these flags from json.
     */
    public boolean useForMotionDetect;
    public boolean useForPeopleDetect;

    public final boolean isBeepAlertEnabled() {
        return l_2.n0(this.json, "Trigger.BeepAlert.Enable", false);
    }

    public final String getXml() {
        StringBuffer stringBuffer = new StringBuffer(this.xml);
        StringBuffer stringBuffer2 = new StringBuffer();
        JSONArray jSONArray = l_2.U(this.json, "Point");
        for (int i = 0; i < jSONArray.length(); i++) {
            JSONObject jSONObject = jSONArray.optJSONObject(i);
            // Each Point keeps PosX and PosY, with 0 passed as the default.
            stringBuffer2.append(String.format(Locale.ENGLISH, "<Point Version=\"1.0\"><PosX>%d</PosX><PosY>%d</PosY></Point>", l_2.Z(jSONObject, "PosX", 0), l_2.Z(jSONObject, "PosY", 0)));
        }
        String string = stringBuffer.toString();
        // The span runs from the first "<Point" to the end of the last "</Point>" (8 is that tag's
        // length), so any text between points is replaced too. If either marker is missing, this
        // step leaves the template unchanged and the rebuilt points are dropped.
        int indexOf = string.indexOf("<Point");
        int lastIndexOf = string.lastIndexOf("</Point>");
        if (indexOf != -1 && lastIndexOf != -1) {
            string = string.substring(0, indexOf) + stringBuffer2.toString() + string.substring(lastIndexOf + 8);
            stringBuffer = new StringBuffer(string);
        }
        // Both flags are nested inside PolygonUseful and written as literal true or false.
        stringBuffer = replaceNestedTag(stringBuffer, "PolygonUseful", "UseForMotionDetect", android.support.v4.media.a_2.g(StringBuilders.of("<UseForMotionDetect>"), !this.useForMotionDetect ? "false" : "true", "</UseForMotionDetect>"));
        stringBuffer = replaceNestedTag(stringBuffer, "PolygonUseful", "UseForPeopleDetect", android.support.v4.media.a_2.g(StringBuilders.of("<UseForPeopleDetect>"), !this.useForPeopleDetect ? "false" : "true", "</UseForPeopleDetect>"));
        stringBuffer = replaceTag(stringBuffer, "BeepAlert", StringBuilders.of("<BeepAlert Version=\"1.0\"><Enable>").append(l_2.f0(this.json, "Trigger.BeepAlert.Enable")).append("</Enable></BeepAlert>").toString());
        stringBuffer = replaceTag(stringBuffer, "Mail", StringBuilders.of("<Mail Version=\"1.0\"><Enable>").append(l_2.f0(this.json, "Trigger.Mail.Enable")).append("</Enable></Mail>").toString());
        stringBuffer = replaceTag(stringBuffer, "Ftp", StringBuilders.of("<Ftp Version=\"1.0\"><Enable>").append(l_2.f0(this.json, "Trigger.Ftp.Enable")).append("</Enable></Ftp>").toString());
        stringBuffer = replaceTag(stringBuffer, "Push", StringBuilders.of("<Push Version=\"1.0\"><Enable>").append(l_2.f0(this.json, "Trigger.Push.Enable")).append("</Enable></Push>").toString());
        // Snapshot and Record again carry empty mask elements.
        stringBuffer = replaceTag(stringBuffer, "Snapshot", StringBuilders.of("<Snapshot Version=\"1.0\"><Enable>").append(l_2.f0(this.json, "Trigger.Snapshot.Enable")).append("</Enable><SnapshotMask></SnapshotMask></Snapshot>").toString());
        stringBuffer = replaceTag(stringBuffer, "Record", StringBuilders.of("<Record Version=\"1.0\"><Enable>").append(l_2.f0(this.json, "Trigger.Record.Enable")).append("</Enable><RecordMask></RecordMask></Record>").toString());
        return stringBuffer.toString();
    }

    public final void setBeepAlertEnabled(boolean z) {
        // Stored as a string rather than a JSON boolean.
        l_2.D0(this.json, "Trigger.BeepAlert.Enable", z ? "true" : "false");
    }

}
