package app.settings.callbacks;

import app.dialog.InputDialog;
import com.zaltatia.ipc.Activity.Setting.Gran_VideoParamActivity;
import com.zaltatia.ipc.R;

import java.util.Locale;

public final class BitrateInputListener implements InputDialog.InputCallback {
    public final Gran_VideoParamActivity activity;
    /**
     * Preformatted range text such as "64~2048Kbps", inserted into the tip message.
     */
    public final String unit;

    public BitrateInputListener(Gran_VideoParamActivity activity2, String str) {
        this.activity = activity2;
        this.unit = str;
    }

    @Override
    public final boolean onConfirm(int i, String str) {
        // Index 0 returns true with no change; empty text returns false without a message.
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
        // The bounds here are fixed at 128 to 12288 inclusive; e.g. 100 shows the tip with the
        // unit text and returns false.
        if (numericInput < 128 || numericInput > 12288) {
            Gran_VideoParamActivity gran_VideoParamActivity = this.activity;
            gran_VideoParamActivity.showMessage(gran_VideoParamActivity.m_context, String.format(Locale.ENGLISH, gran_VideoParamActivity.getString(R.string.input_bitrate_tips), new Object[]{this.unit}));
            return false;
        }
        this.activity.settings.setBitrate(numericInput);
        this.activity.adapter.notifyDataSetChanged();
        return true;
    }
}
