/*
 * Plain dialog with right gravity, plus a Params holder that the region listeners share. Params
 * carries the settings that hold cell state, the device and channel used for the video stream, and
 * the adapter, grid view and monitor.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;

import app.R;
import app.adapter.GridAdapter;
import app.config.MotionDetectConfig;
import app.device.DeviceInfo;

import com.welteren.gcd10000.core.device.custom.Monitor;

public final class RegionDialog extends Dialog {

    public RegionDialog(Context context) {
        super(context, R.style.dialog_theme);
        getWindow().getAttributes().gravity = Gravity.RIGHT;
    }

    public static final class Params {

        public Context context;

        public MotionDetectConfig settings;
        public DeviceInfo device;
        public int channel;

        public GridView gridView;

        public GridAdapter adapter;

        public Monitor monitor;

        /**
         * Only the first four fields are set here. adapter and monitor are read by the click and
         * dismiss listeners, so they must be assigned before those run.
         */
        public Params(Context context, MotionDetectConfig settings, DeviceInfo device, int channel) {
            this.context = context;
            this.settings = settings;
            this.device = device;
            this.channel = channel;
        }
    }

}
