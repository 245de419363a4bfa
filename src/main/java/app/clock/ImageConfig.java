/*
 * Builds option lists for one of two settings screens, chosen by variantId, and writes edited JSON
 * values back into the device XML. Variant 1 fills four lists from fixed labels and string
 * resources, and any other id fills two. buildXml splices json values into xml by tag, so load
 * must have run first. The getters turn JSON strings into integer codes, and
 * setPowerLineFrequencyStrength turns one kind of code back into text.
 */
package app.clock;

import android.content.Context;

import androidx.appcompat.widget.l_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImageConfig extends ConfigBase {

    /**
     * Set at construction; it picks both the option lists built there and the tag set buildXml
     * rewrites (0 for the audio tags, anything else for the image tags).
     */
    public final int variant;
    /**
     * Holds the Context for every variant except 1 and a four-label list for variant 1, so its
     * type depends on variant and readers must check variant before casting it.
     */
    public Object extraOptions;
    public List firstOptions = new ArrayList();
    public List secondOptions = new ArrayList();
    /**
     * Starts as an empty list; getIntercomMode uses it only when it holds a JSONObject.
     */
    public Object thirdOptions = new ArrayList();

    public ImageConfig(Context context, int variantId) {

        variant = variantId;

        // Default is listed first but still matches every id except 1, including 0.
        switch (variantId) {

            default:
                extraOptions = context;
                firstOptions = Arrays.asList(context.getString(2131821109), context.getString(2131821110));
                secondOptions = Arrays.asList(((Context) extraOptions).getString(2131821411), ((Context) extraOptions).getString(2131821412));
                break;

            case 1:
                extraOptions = new ArrayList<>();
                this.context = context;
                // Variant 1 keeps the Context in the inherited field instead. Its frequency
                // options put the two literal rates before the resource label, matching the 0, 1
                // and 2 codes of getPowerLineFrequencyMode.
                firstOptions = Arrays.asList("50HZ", "60HZ", context.getString(2131820724));
                secondOptions = Arrays.asList(context.getString(2131821480), context.getString(2131821415), context.getString(2131820724));
                thirdOptions = Arrays.asList(context.getString(2131820697), context.getString(2131821480), context.getString(2131820997), context.getString(2131821415), context.getString(2131820724));
                extraOptions = Arrays.asList(context.getString(2131820809), context.getString(2131820810), context.getString(2131820808), context.getString(2131820724));

                break;
        }

    }

    public final String buildXml() {

        String new_xml;

        StringBuffer stringBuffer;

        // Case 0 rewrites four audio tags; any other variant rewrites five image tags.
        switch (variant) {

            case 0:

                stringBuffer = new StringBuffer(xml);

                // Each value comes through json.get, so a missing key throws JSONException. The
                // catch then skips that tag and every later one, yet the partly rewritten buffer
                // is still returned.
                try {

                    stringBuffer = replaceTag(stringBuffer, "AudioInMethod", "<AudioInMethod>" + json.get("AudioInMethod") + "</AudioInMethod>");
                    stringBuffer = replaceTag(stringBuffer, "AudioInCodec", "<AudioInCodec>" + json.get("AudioInCodec") + "</AudioInCodec>");
                    stringBuffer = replaceTag(stringBuffer, "AudioInVolume", "<AudioInVolume>" + json.get("AudioInVolume") + "</AudioInVolume>");
                    stringBuffer = replaceTag(stringBuffer, "AudioOutVolume", "<AudioOutVolume>" + json.get("AudioOutVolume") + "</AudioOutVolume>");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new_xml = stringBuffer.toString();

                break;

            default:

                stringBuffer = new StringBuffer(xml);

                // Same rule as the audio branch: a missing key stops the remaining replacements
                // but keeps those already made.
                try {

                    stringBuffer = replaceTag(stringBuffer, "powerLineFrequencyMode", "<powerLineFrequencyMode>" + json.get("powerLineFrequencyMode") + "</powerLineFrequencyMode>");
                    stringBuffer = replaceTag(stringBuffer, "BLC", "<BLC>" + json.get("BLC") + "</BLC>");
                    stringBuffer = replaceTag(stringBuffer, "WDR", "<WDR>" + json.get("WDR") + "</WDR>");
                    stringBuffer = replaceTag(stringBuffer, "FlipMode", "<FlipMode>" + json.get("FlipMode") + "</FlipMode>");
                    stringBuffer = replaceTag(stringBuffer, "powerLineFrequencyStrength", "<powerLineFrequencyStrength>" + json.get("powerLineFrequencyStrength") + "</powerLineFrequencyStrength>");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                new_xml = stringBuffer.toString();

                break;

        }

        return new_xml;

    }

    /**
     * Maps the WDR text to a code: automatic 0, weak 1, normal 2, strong 3. Both close and any
     * unrecognised text give 4.
     */
    public final int getWdrMode() {
        String wdr = l_2.g0(json, "WDR", "close");

        if (wdr.equals("strong"))
            return 3;
        else if (wdr.equals("weak"))
            return 1;
        else if (wdr.equals("automatic"))
            return 0;
        else if (wdr.equals("normal"))
            return 2;
        else if (wdr.equals("close"))
            return 4;
        else return 4;
    }

    /**
     * Strength codes are weak 0, strong 1, and 2 for close or anything else;
     * setPowerLineFrequencyStrength uses the same numbers in reverse.
     */
    public final int getPowerLineFrequencyStrength() {
        String strength = l_2.g0(json, "powerLineFrequencyStrength", "close");

        if (strength.equals("strong"))
            return 1;
        else if (strength.equals("weak"))
            return 0;
        else if (strength.equals("close"))
            return 2;
        else return 2;
    }

    /**
     * Flip codes are leftright 0, updown 1, center 2, and 3 for close or anything unrecognised.
     */
    public final int getFlipMode() {

        String flip = l_2.g0(json, "FlipMode", "close");

        if (flip.equals("leftright"))
            return 0;
        else if (flip.equals("updown"))
            return 1;
        else if (flip.equals("center"))
            return 2;
        else if (flip.equals("close"))
            return 3;
        else return 3;

    }

    /**
     * Frequency codes are 50HZ 0, 60HZ 1, and 2 for close or anything else. Matching is
     * case-sensitive, so "50Hz" falls to 2.
     */
    public final int getPowerLineFrequencyMode() {

        String mode = l_2.g0(json, "powerLineFrequencyMode", "close");

        if (mode.equals("50HZ"))
            return 0;
        if (mode.equals("60HZ"))
            return 1;
        if (mode.equals("close"))
            return 2;
        else
            return 2;

    }

    /**
     * Reverses getPowerLineFrequencyStrength for 0 to 2. Any other value makes no call, so json
     * stays as it was.
     */
    public final void setPowerLineFrequencyStrength(int strength) {

        switch (strength) {

            case 2:
                l_2.D0(json, "powerLineFrequencyStrength", "close");
                break;

            case 1:
                l_2.D0(json, "powerLineFrequencyStrength", "strong");
                break;

            case 0:
                l_2.D0(json, "powerLineFrequencyStrength", "weak");
                break;

        }
    }

    /**
     * Returns 0 only for the text FullDuplex and 1 for anything else.
     */
    public final int getIntercomMode() {

        // Until the device's /System/DeviceIntercomMode arrives, thirdOptions is still its empty list: half duplex.
        JSONObject jsonObject = thirdOptions instanceof JSONObject ? (JSONObject) thirdOptions : null;

        if (l_2.f0(jsonObject, "IntercomMode").equals("FullDuplex"))
            return 0;
        else
            return 1;
    }
}
