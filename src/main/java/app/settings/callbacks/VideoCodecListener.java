/*
 * Passes the chosen codec label unchanged as VideoCodecType for the stream now being edited, then
 * refreshes the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.StreamParamModel;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;

import java.util.List;

public final class VideoCodecListener implements ListDialog.ItemSelectedCallback {
    public final Gran_VideoParamActivity activity;
    /**
     * Codec labels; the label text is the value passed on, with no mapping.
     */
    public final List items;

    public VideoCodecListener(Gran_VideoParamActivity activity2, List list) {
        this.activity = activity2;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        String codec = (String) this.items.get(i);
        StreamParamModel streamParamModel = this.activity.settings;
        int stream = streamParamModel.currentStream;
        // The target follows currentStream: 1 main, 2 sub, 3 third stream params.
        l_2.D0(stream == 1 ? streamParamModel.mainStreamParams : stream == 2 ? streamParamModel.subStreamParams : stream == 3 ? streamParamModel.thirdStreamParams : null, "VideoCodecType", codec);
        this.activity.adapter.notifyDataSetChanged();
    }
}
