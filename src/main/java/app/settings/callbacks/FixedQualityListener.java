/*
 * Passes the chosen list index as FixedQuality for the parameter object of the stream now being
 * edited, then refreshes the list.
 */
package app.settings.callbacks;

import androidx.appcompat.widget.l_2;
import app.clock.StreamParamModel;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;

public final class FixedQualityListener implements ListDialog.ItemSelectedCallback {
    public final Gran_VideoParamActivity activity;

    public FixedQualityListener(Gran_VideoParamActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public final void onItemSelected(int i) {
        StreamParamModel streamParamModel = this.activity.settings;
        int stream = streamParamModel.currentStream;
        // currentStream picks the object: 1 main, 2 sub, 3 third stream params. The row index
        // itself is passed as the value, with no lookup.
        l_2.D0(stream == 1 ? streamParamModel.mainStreamParams : stream == 2 ? streamParamModel.subStreamParams : stream == 3 ? streamParamModel.thirdStreamParams : null, "FixedQuality", i);
        this.activity.adapter.notifyDataSetChanged();
    }
}
