/*
 * Keeps one device setting as both XML text and a JSON object, and rewrites whole XML elements by
 * string search rather than parsing. Callers fill xml and json through load, which also sets
 * loaded; subclasses read values from json and splice them back into xml with the two replace
 * methods.
 */
package app.clock;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

public class ConfigBase {

    public JSONObject json;
    public String xml;
    public Context context;
    public boolean loaded = false;

    /**
     * Replaces the span from the opening tag through the end of the first closing tag with
     * new_tag. The opening tag is matched as "<tag>" or, failing that, "<tag " so elements with
     * attributes are found. If either tag is missing or the close comes first, the buffer comes
     * back unchanged. Example: tag WDR in "<a><WDR>x</WDR></a>" with "<WDR>y</WDR>" gives
     * "<a><WDR>y</WDR></a>".
     */
    public final StringBuffer replaceTag(StringBuffer stringBuffer, String tag, String new_tag) {
        String start_tag = String.format(Locale.ENGLISH, "<%s>", tag);
        String end_tag = String.format(Locale.ENGLISH, "</%s>", tag);

        int start_pos = stringBuffer.indexOf(start_tag);
        if (start_pos < 0)
            start_pos = stringBuffer.indexOf(String.format(Locale.ENGLISH, "<%s ", tag));
        if (start_pos < 0)
            return stringBuffer;

        int end_pos = stringBuffer.indexOf(end_tag);
        if (end_pos < 0)
            return stringBuffer;
        end_pos += end_tag.length();

        if (start_pos > end_pos)
            return stringBuffer;

        stringBuffer = stringBuffer.replace(start_pos, end_pos, new_tag);

        return stringBuffer;
    }

    /**
     * Limits the change to the first outerTag element: that span is copied out, its childName
     * element is swapped by replaceTag, and the copy is written back, so a same-named child
     * elsewhere is left alone.
     */
    public final StringBuffer replaceNestedTag(StringBuffer stringBuffer, String outerTag, String childName, String newChild) {

        String start_tag = String.format(Locale.ENGLISH, "<%s>", outerTag);
        String end_tag = String.format(Locale.ENGLISH, "</%s>", outerTag);

        int start_pos = stringBuffer.indexOf(start_tag);
        if (start_pos < 0)
            start_pos = stringBuffer.indexOf(String.format(Locale.ENGLISH, "<%s ", outerTag));
        if (start_pos < 0)
            return stringBuffer;

        int end_pos = stringBuffer.indexOf(end_tag);
        if (end_pos < 0)
            return stringBuffer;
        end_pos += end_tag.length();

        if (start_pos > end_pos)
            return stringBuffer;

        StringBuffer subBuffer = new StringBuffer(stringBuffer.substring(start_pos, end_pos));

        subBuffer = replaceTag(subBuffer, childName, newChild);

        stringBuffer = stringBuffer.replace(start_pos, end_pos, subBuffer.toString());

        return stringBuffer;
    }

    public final void load(String xml, JSONObject json) {
        this.xml = xml;
        this.json = json;
        loaded = true;
    }

}
