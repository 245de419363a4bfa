/*
 * Handles a pick from the bitrate list. A preset item is parsed as an integer and stored directly,
 * while the last item opens an input dialog for a custom value, where a BitrateInputListener does
 * the checking and saving.
 */
package app.settings.callbacks;

import app.dialog.InputDialog;
import app.dialog.ListDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;
import com.zaltatia.ipc.R;

import java.util.List;
import java.util.Locale;

public final class BitrateListener implements ListDialog.ItemSelectedCallback {
    public final Gran_VideoParamActivity activity;
    /**
     * Bitrate labels; every item except the last must parse as an integer, since onItemSelected
     * passes them to Integer.parseInt.
     */
    public final List items;

    public BitrateListener(Gran_VideoParamActivity activity, List list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public final void onItemSelected(int i) {
        if (this.items.size() - 1 != i) {
            this.activity.settings.setBitrate(Integer.parseInt((String) this.items.get(i)));
            this.activity.adapter.notifyDataSetChanged();
            return;
        }
        // The last item opens an input dialog for a custom bitrate
        Gran_VideoParamActivity gran_VideoParamActivity = this.activity;
        int min;
        int max;
        // These are the limits BitrateInputListener checks: stream 1 gives "128~12288Kbps", any
        // other stream gives "64~2048Kbps".
        if (gran_VideoParamActivity.currentStreamIndex() == 1) {
            min = 128;
            max = 12288;
        } else {
            min = 64;
            max = 2048;
        }
        String range = String.format(Locale.ENGLISH, "%d~%dKbps", Integer.valueOf(min), Integer.valueOf(max));
        // The dialog opens filled in with the current bitrate value as text.
        new InputDialog.Builder(gran_VideoParamActivity.m_context).show("" + gran_VideoParamActivity.settings.getBitrateValue(), gran_VideoParamActivity.getString(R.string.video_param_input_bitrate), new BitrateInputListener(gran_VideoParamActivity, range)).show();
    }
}
