/*
 * Parses the chosen frame rate label and passes it, scaled, as FrameRate for the stream now being
 * edited, then refreshes the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.StreamParamModel;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;

import java.util.List;

public final class FrameRateListener implements ListDialog.ItemSelectedCallback {
    public final Gran_VideoParamActivity activity;
    /**
     * Frame rate labels; each must be a plain integer string for Integer.parseInt.
     */
    public final List items;

    public FrameRateListener(Gran_VideoParamActivity activity2, List list) {
        this.activity = activity2;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        StreamParamModel streamParamModel = this.activity.settings;
        int frameRate = Integer.parseInt((String) this.items.get(i));
        int stream = streamParamModel.currentStream;
        // Frame rate is stored multiplied by 100
        l_2.D0(stream == 1 ? streamParamModel.mainStreamParams : stream == 2 ? streamParamModel.subStreamParams : stream == 3 ? streamParamModel.thirdStreamParams : null, "FrameRate", frameRate * 100);
        this.activity.adapter.notifyDataSetChanged();
    }
}
