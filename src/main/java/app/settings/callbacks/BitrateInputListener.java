/*
 * Checks the text typed into the custom bitrate dialog. If it is an integer within the current
 * stream's limits, it is stored through settings.setBitrate and the list adapter is refreshed. The
 * unit string is the range text that BitrateListener builds, and it is used only to fill in the
 * tip message.
 */
package app.settings.callbacks;

import app.dialog.InputDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;
import com.zaltatia.ipc.R;

import java.util.Locale;

public final class BitrateInputListener implements InputDialog.InputCallback {
    public final Gran_VideoParamActivity activity;
    /**
     * Range text such as "128~12288Kbps", put into the input_bitrate_tips format string.
     */
    public final String unit;

    public BitrateInputListener(Gran_VideoParamActivity activity2, String str) {
        this.activity = activity2;
        this.unit = str;
    }

    /**
     * Button index 0 returns true at once without reading the text. Otherwise empty text returns
     * false, and text that does not parse becomes -1, which is below both lower limits, so it
     * takes the tip path.
     */
    @Override
    public final boolean onConfirm(int i, String str) {
        if (i == 0) {
            return true;
        }
        if (str.isEmpty()) {
            return false;
        }
        int numericInput;
        try {
            numericInput = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            numericInput = -1;
        }
        // The bounds are those of the unit text: 128 to 12288 inclusive on stream 1, 64 to 2048 on
        // the others. Out of range, e.g. 100 on stream 1, shows the tip and returns false.
        boolean mainStream = this.activity.currentStreamIndex() == 1;
        if (numericInput < (mainStream ? 128 : 64) || numericInput > (mainStream ? 12288 : 2048)) {
            Gran_VideoParamActivity gran_VideoParamActivity = this.activity;
            gran_VideoParamActivity.showMessage(gran_VideoParamActivity.m_context, String.format(Locale.ENGLISH, gran_VideoParamActivity.getString(R.string.input_bitrate_tips), new Object[]{this.unit}));
            return false;
        }
        // The value is saved only after the range check passes; notifyDataSetChanged then redraws
        // the rows with it.
        this.activity.settings.setBitrate(numericInput);
        this.activity.adapter.notifyDataSetChanged();
        return true;
    }
}
