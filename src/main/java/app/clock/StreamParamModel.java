package app.clock;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video parameters of a channel's streams: 1 main, 2 sub, 3 third. Each stream keeps the XML
 * it came in (the template a save rewrites), the edited params and a backup of the last saved
 * params. The getters and setters act on the stream chosen by currentStream.
 */
public final class StreamParamModel extends ConfigBase {

    public int currentStream = 1;
    public boolean ready;
    public JSONObject capability;
    public List<String> qualityItems = new ArrayList<>();

    public String mainStreamXml;
    public String subStreamXml;
    public String thirdStreamXml;
    public JSONObject mainStreamParams = new JSONObject();
    public JSONObject subStreamParams = new JSONObject();
    public JSONObject thirdStreamParams = new JSONObject();
    public JSONObject mainStreamBackup = new JSONObject();
    public JSONObject subStreamBackup = new JSONObject();
    public JSONObject thirdStreamBackup = new JSONObject();

    // Replies without a stream ID are taken in the order the streams were requested (1, 2, 3).
    private int repliesWithoutId;

    public StreamParamModel(Context context) {
        this.context = context;
        // FixedQuality is stored as the index into this list.
        for (int level = 1; level <= 6; level++) {
            qualityItems.add(String.format(Locale.ENGLISH, "%d", level));
        }
    }

    /**
     * Takes one stream's reply: the XML and its JSON form. The stream object is the one holding
     * "VideoCodecType"; its "ID" (1, 2 or 3) says which stream it is.
     */
    public final void parseConfig(String xml, JSONObject json) {
        load(xml, json);
        JSONObject stream = findStream(json);
        if (stream == null) return;
        int id = stream.optInt("ID", 0);
        if (id < 1 || id > 3) {
            id = Math.min(++repliesWithoutId, 3);
        }
        try {
            JSONObject params = new JSONObject(stream.toString());
            JSONObject backup = new JSONObject(stream.toString());
            if (id == 1) {
                mainStreamXml = xml;
                mainStreamParams = params;
                mainStreamBackup = backup;
            } else if (id == 2) {
                subStreamXml = xml;
                subStreamParams = params;
                subStreamBackup = backup;
            } else {
                thirdStreamXml = xml;
                thirdStreamParams = params;
                thirdStreamBackup = backup;
            }
            ready = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static JSONObject findStream(JSONObject json) {
        if (json == null) return null;
        if (json.has("VideoCodecType")) return json;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            JSONObject found = findStream(json.optJSONObject(keys.next()));
            if (found != null) return found;
        }
        return null;
    }

    private JSONObject current() {
        if (currentStream == 2) return subStreamParams;
        if (currentStream == 3) return thirdStreamParams;
        return mainStreamParams;
    }

    private void put(String key, Object value) {
        try {
            current().put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The capability the device reported for the channel's streams (null until it arrives). */
    public final JSONObject streamCapability() {
        return capability;
    }

    /** 1 or 2, as chosen in the stream type list. */
    public final int getStreamType() {
        return current().optInt("StreamType", 1);
    }

    public final void setVideoMode(int mode) {
        put("StreamType", mode);
    }

    public final String getCodec() {
        return current().optString("VideoCodecType", "");
    }

    /** "width*height", the form of the resolution list entries. */
    public final String getResolution() {
        JSONObject params = current();
        return String.format(Locale.ENGLISH, "%d*%d",
                params.optInt("ResolutionWidth", 0), params.optInt("ResolutionHeigth", 0));
    }

    /** Frames per second; the device stores the rate multiplied by 100. */
    public final int getFrameRate() {
        return current().optInt("FrameRate", 0) / 100;
    }

    /** 1 for "CBR", 2 for any other bitrate type. */
    public final int getBitrateType() {
        return "CBR".equals(current().optString("BitrateType", "CBR")) ? 1 : 2;
    }

    /** Sets the bitrate type: 1 "CBR", anything else "VBR". */
    public final void selectStream(int bitrateType) {
        put("BitrateType", bitrateType == 1 ? "CBR" : "VBR");
    }

    /** Kbps. */
    public final int getBitrateValue() {
        return current().optInt("Bitrate", 0);
    }

    public final void setBitrate(int kbps) {
        put("Bitrate", kbps);
    }

    /** The FixedQuality index, kept inside qualityItems. */
    public final int getQualityIndex() {
        int index = current().optInt("FixedQuality", 0);
        return Math.max(0, Math.min(index, qualityItems.size() - 1));
    }
}
