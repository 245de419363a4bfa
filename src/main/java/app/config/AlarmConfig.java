/*
 * Holds an alarm configuration on top of ConfigBase's json and xml. A stored Motion number is
 * translated to and from a level of 0 to 5. Per-channel login statuses become a yes/no answer or
 * user-facing text. toXml writes eleven json values back into a copy of the xml template. The
 * Context constructor fills channelList with six display labels and keeps the Context in
 * channelMap, while the no-argument constructor starts with an empty HashMap and an empty list.
 * getChannel casts channelMap to Map, and the login methods cast channelList entries to
 * JSONObject.
 */
package app.config;

import com.zaltatia.ipc.R;
import android.content.Context;

import androidx.appcompat.widget.l_2;

import app.clock.ConfigBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringBuilders;

public final class AlarmConfig extends ConfigBase {
    public ArrayList channelList;
    public Object channelMap;

    public final int getMotionLevel() {
        int motion = 0;
        JSONObject jSONObject = this.json;
        if (jSONObject != null) {
            motion = l_2.Z(jSONObject, "Motion", 0);
        }
        // Thresholds are tested from the top: 1800 and up gives 4, 1200 gives 3, 600 gives 2, 240
        // gives 1 and 120 gives 0. Anything below 120 gives 5, including the 0 kept when json is
        // null. For example, 700 falls through to 2.
        return motion >= 1800 ? 4 : (motion >= 1200 ? 3 : (motion >= 600 ? 2 : (motion >= 240 ? 1 : (motion >= 120 ? 0 : 5))));
    }

    /**
     * n counts from 1. Returns false when n exceeds channelList's size or the status is "other
     * error" or "network disconnect". Every other status, including "weak password" and the empty
     * default, returns true.
     */
    public final boolean isLoginAllowed(int n) {
        String string;
        if (n <= this.channelList.size() && !(string = l_2.g0((JSONObject) this.channelList.get(n - 1), "LoginStatus", "")).equals("other error")) {
            return (string.equals("weak password") || !string.equals("network disconnect")) ? true : false;
        }
        return false;
    }

    public final String toXml() {
        StringBuffer stringBuffer = new StringBuffer(this.xml);
        try {
            // json.get throws JSONException for a missing key. The catch keeps the replacements
            // already made and skips the rest, so the order of these lines decides which tags are
            // rewritten when a key is absent.
            stringBuffer = replaceTag(stringBuffer, "Motion", "<Motion>" + this.json.get("Motion") + "</Motion>");
            stringBuffer = replaceTag(stringBuffer, "People", "<People>" + this.json.get("People") + "</People>");
            stringBuffer = replaceTag(stringBuffer, "AssistLine", "<AssistLine>" + this.json.get("AssistLine") + "</AssistLine>");
            stringBuffer = replaceTag(stringBuffer, "AlarmIn", "<AlarmIn>" + this.json.get("AlarmIn") + "</AlarmIn>");
            stringBuffer = replaceTag(stringBuffer, "Car", "<Car>" + this.json.get("Car") + "</Car>");
            stringBuffer = replaceTag(stringBuffer, "AreaDetect", "<AreaDetect>" + this.json.get("AreaDetect") + "</AreaDetect>");
            stringBuffer = replaceTag(stringBuffer, "CrossBorderDetect", "<CrossBorderDetect>" + this.json.get("CrossBorderDetect") + "</CrossBorderDetect>");
            stringBuffer = replaceTag(stringBuffer, "OffDutyDetect", "<OffDutyDetect>" + this.json.get("OffDutyDetect") + "</OffDutyDetect>");
            stringBuffer = replaceTag(stringBuffer, "PassgerStatics", "<PassgerStatics>" + this.json.get("PassgerStatics") + "</PassgerStatics>");
            stringBuffer = replaceTag(stringBuffer, "FireDetect", "<FireDetect>" + this.json.get("FireDetect") + "</FireDetect>");
            stringBuffer = replaceTag(stringBuffer, "CryScream", "<CryScream>" + this.json.get("CryScream") + "</CryScream>");
        }
        catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * n counts from 1, and an n past the list's end gives the OFFLINE text.
     */
    public final String getLoginStatusText(Context context, int n) {
        if (n <= this.channelList.size()) {
            String string = l_2.g0((JSONObject) this.channelList.get(n - 1), "LoginStatus", "");
            if (string.equals("other error")) {
                return context.getString(R.string.GETTING_VIDEO_INFO_FAILED_RETRY);
            }
            if (string.equals("weak password")) {
                return context.getString(R.string.SECURITY_HIGH_RISK_PASSWORD);
            }
            if (string.equals("network disconnect")) {
                return context.getString(R.string.NETWORK_NOT_STABLE);
            }
            // Any status other than the three above is returned unchanged, so the empty default
            // gives an empty string.
            return string;
        }
        return context.getString(R.string.OFFLINE);
    }

    public final JSONObject getChannel(int n) {
        // Looks up by the boxed Integer n. For the HashMap made by the no-argument constructor, a
        // missing entry gives null.
        return (JSONObject) ((Map) this.channelMap).get(n);
    }

    /**
     * Inverse of getMotionLevel for levels 0 to 4: level 2 writes 600, which reads back as 2. Any
     * other level, including 5, writes 0, which reads back as 5.
     */
    public final void setMotionLevel(int n) {
        int motion = 0;
        switch (n) {
            case 0: {
                motion = 120;
                break;
            }
            case 1: {
                motion = 240;
                break;
            }
            case 2: {
                motion = 600;
                break;
            }
            case 3: {
                motion = 1200;
                break;
            }
            case 4: {
                motion = 1800;
            }
        }
        l_2.D0(this.json, "Motion", motion);
    }

    public AlarmConfig(Context context) {
        // The Context is kept in channelMap and read back through the casts below to fetch the
        // SECOND and ROUND_CONFIG strings.
        this.channelMap = context;
        this.context = context;
        this.channelList = new ArrayList();
        // Six labels are added in order: 2, 4, 10, 20 and 30, each followed by the SECOND string,
        // then the ROUND_CONFIG string.
        this.channelList.add(StringBuilders.of("2").append(((Context) this.channelMap).getString(R.string.SECOND)).toString());
        this.channelList.add(StringBuilders.of("4").append(((Context) this.channelMap).getString(R.string.SECOND)).toString());
        this.channelList.add(StringBuilders.of("10").append(((Context) this.channelMap).getString(R.string.SECOND)).toString());
        this.channelList.add(StringBuilders.of("20").append(((Context) this.channelMap).getString(R.string.SECOND)).toString());
        this.channelList.add(StringBuilders.of("30").append(((Context) this.channelMap).getString(R.string.SECOND)).toString());
        this.channelList.add(((Context) this.channelMap).getString(R.string.ROUND_CONFIG));
    }

    /**
     * context is left unset here, and getChannel returns null until entries are put into the empty
     * map.
     */
    public AlarmConfig() {
        this.channelMap = new HashMap();
        this.channelList = new ArrayList();
    }

}
