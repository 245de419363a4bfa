/*
 * Presents one stream's settings: a label from context, chosen by StreamType, and the TimeBlock_0
 * range stored as start-end text.
 */
package app.clock;

import android.content.Context;

import androidx.appcompat.widget.l_2;

public final class StreamConfig extends ConfigBase {

    public StreamConfig() {

    }

    public StreamConfig(Context context) {
        this.context = context;
    }

    /**
     * Main gets one label and every other value gets the second. Context must therefore be set
     * through the second constructor.
     */
    public final String getStreamName() {

        String streamType = l_2.f0(json, "StreamType");
        if (streamType.equals("main")) {
            return context.getString(2131821252);
        } else {
            return context.getString(2131821253);
        }

    }

    public final String getTimeBlock() {

        String timeblock = l_2.g0(json, "TimeBlock_0","00:00-24:00");
        return timeblock;
    }

    /**
     * Joins the two times with a dash; for example, 08:00 and 18:00 give 08:00-18:00.
     */
    public final void setTimeBlock(String start,String end) {
        l_2.D0(json, "TimeBlock_0",start + "-" + end);
    }
}
