/*
 * Confirm handler for SensorPresetDialog. When a selection callback exists, it hands the group's
 * selection as a 0-based index, the key Preset and the activity's preset data to l_2.D0, then
 * refreshes the activity's list. It closes the dialog in every case.
 */
package app.dialog;

import android.view.View;

import androidx.appcompat.widget.l_2;

import app.alarm.listener.HumanTrackListener;

public final class PresetConfirmListener implements View.OnClickListener {
    public final SensorPresetDialog dialog;
    public final SensorPresetDialog.PresetItemGroup itemGroup;

    public PresetConfirmListener(
            SensorPresetDialog.PresetItemGroup presetItemGroup,
            SensorPresetDialog watchPositionDialog
    ) {
        itemGroup = presetItemGroup;
        dialog = watchPositionDialog;
    }

    @Override
    public final void onClick(View v) {
        SensorPresetDialog.PresetItemGroup presetItemGroup = itemGroup;

        SensorPresetDialog.PresetSelectionCallback presetSelectionCallback = presetItemGroup.callback;
        if (presetSelectionCallback != null) {
            // 实际选中的数字是从 1 开始的，但我们索引是从 0 开始的，所以得减 1
            int selectedIndex = presetItemGroup.selectedPosition - 1;
            // The callback must be a HumanTrackListener, or this cast throws ClassCastException.
            // Example: selectedPosition 3 gives index 2.
            HumanTrackListener trackListener = (HumanTrackListener) presetSelectionCallback;
            l_2.D0(trackListener.activity.peopleDetectData.presetData, "Preset", selectedIndex);
            // Redraws the activity's list after the preset data call.
            trackListener.activity.adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }
}
