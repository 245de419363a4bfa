/*
 * Dialog for choosing one of six sensor presets. PresetItemGroup keeps the selection as a 1-based
 * position and updates the checked state of six preset views whenever one is selected.
 * PresetConfirmListener reads that position and converts it back to a 0-based index.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.PTZ.Gran_SensorPresetItemView;

import app.device.DeviceInfo;
import logging.Logger;

public final class SensorPresetDialog extends Dialog {
    public static final int defaultIndex = 0;

    public SensorPresetDialog(Context context) {
        super(context, R.style.DialogStyle);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.RIGHT;
    }


    /**
     * onSelect dereferences all six preset fields, so each must be assigned before any selection
     * event arrives.
     */
    public static final class PresetItemGroup implements Gran_SensorPresetItemView.SensorPresetItemListener {

        public PresetSelectionCallback callback;
        public int selectedPosition;
        public Context context;
        public Gran_SensorPresetItemView preset1;
        public Gran_SensorPresetItemView preset2;
        public Gran_SensorPresetItemView preset3;
        public Gran_SensorPresetItemView preset4;
        public Gran_SensorPresetItemView preset5;
        public Gran_SensorPresetItemView preset6;

        public DeviceInfo store;


        /**
         * The index is 0-based: index 2 gives selectedPosition 3, which PresetConfirmListener
         * turns back into 2.
         */
        public PresetItemGroup(Context context, DeviceInfo store, int index, PresetSelectionCallback ptzPresetCallback) {
            this.context = context;
            this.callback = ptzPresetCallback;
            this.store = store;

            // Positions are 1-based.
            this.selectedPosition = index + 1;
        }

        @Override
        public final void onSave(int index) {
        }

        @Override
        public final void onView(int index) {

        }

        /**
         * On select device movement position.
         *
         * @param selectedPosition Selected position.
         */
        @Override
        public final void onSelect(int selectedPosition) {

            this.selectedPosition = selectedPosition;
            Logger.debug("WatchPositionDialog", "did select position: " + selectedPosition);


            // Exactly one view is checked for positions 1 to 6. Any other value, such as 0 from an
            // index of -1, leaves all six unchecked.
            preset1.setChecked(this.selectedPosition == 1);
            preset2.setChecked(this.selectedPosition == 2);
            preset3.setChecked(this.selectedPosition == 3);
            preset4.setChecked(this.selectedPosition == 4);
            preset5.setChecked(this.selectedPosition == 5);
            preset6.setChecked(this.selectedPosition == 6);


        }

    }

    /**
     * Declares no methods; PresetConfirmListener casts the implementation to HumanTrackListener to
     * act on it.
     */
    public interface PresetSelectionCallback {
    }
}
