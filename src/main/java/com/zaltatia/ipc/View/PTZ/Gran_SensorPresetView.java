/*
 * A panel of six preset slots bound to one channel, acting as the listener for every slot.
 * setBindingInfo binds the slots to positions 1 to 6. The edit button shows done and puts all
 * slots into edit mode, and done or the ll_to_ptz row takes them out; the row also returns the
 * PtzControlPanel to its main menu. onSave sends a preset-set command and stores the live frame as
 * the slot's preview file, and onView goes to the preset. The listener must be a PtzControlPanel
 * whose own listener is a Gran_LiveViewActivity.
 */
package com.zaltatia.ipc.View.PTZ;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.R;

import logging.Logger;

import app.device.Chapter;
import app.device.DeviceInfo;
import app.editbar.NamedFrameLayout;
import app.util.FileUtil;

import java.util.Arrays;
import java.util.Locale;

public class Gran_SensorPresetView extends NamedFrameLayout implements View.OnClickListener, Gran_SensorPresetItemView.SensorPresetItemListener
{

    /**
     * Has no methods; the click and save handlers cast the registered object to PtzControlPanel.
     */
    public interface SensorPresetListener {
    }

    /**
     * Slot views found in the layout and given positions 1 to 6 by setBindingInfo.
     */
    public Gran_SensorPresetItemView presetItem1, presetItem2, presetItem3, presetItem4, presetItem5, presetItem6;

    public Button doneButton;

    public ImageButton editButton;

    public Chapter bindingInfo;

    public SensorPresetListener listener = null;

    public Gran_SensorPresetView(Context context, AttributeSet iAttributeSet)
    {
        super(context, iAttributeSet);

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.gran_ptz_dialog_presets_sensor, this, true);

        presetItem1 = rootView.findViewById(R.id.sensor_preset_item1);
        presetItem1.setInterface(this);
        presetItem2 = rootView.findViewById(R.id.sensor_preset_item2);
        presetItem2.setInterface(this);
        presetItem3 = rootView.findViewById(R.id.sensor_preset_item3);
        presetItem3.setInterface(this);
        presetItem4 = rootView.findViewById(R.id.sensor_preset_item4);
        presetItem4.setInterface(this);
        presetItem5 = rootView.findViewById(R.id.sensor_preset_item5);
        presetItem5.setInterface(this);
        presetItem6 = rootView.findViewById(R.id.sensor_preset_item6);
        presetItem6.setInterface(this);

        doneButton = rootView.findViewById(R.id.btn_sensor_preset_done);
        doneButton.setOnClickListener(this);

        editButton = rootView.findViewById(R.id.btn_sensor_preset_edit);
        editButton.setOnClickListener(this);

        ((LinearLayout) rootView.findViewById(R.id.ll_to_ptz)).setOnClickListener(this);

        // The panel starts outside edit mode, with only the edit button shown.
        doneButton.setVisibility(GONE);
        editButton.setVisibility(VISIBLE);

        if (presetItem1.getBindingInfo() == null && bindingInfo != null)
        {
            setBindingInfo(bindingInfo);
        }

    }

    @Override
    public void onClick(View button)
    {
        switch (button.getId())
        {
            case R.id.btn_sensor_preset_done:
                exitEditMode();
                break;
            case R.id.btn_sensor_preset_edit:
                // Swapping the buttons means that done, which calls exitEditMode, is the way back.
                doneButton.setVisibility(VISIBLE);
                editButton.setVisibility(GONE);

                for (Gran_SensorPresetItemView item : Arrays.asList(presetItem1, presetItem2, presetItem3, presetItem4, presetItem5, presetItem6))
                {
                    // Each slot's setEdit needs its binding, so setBindingInfo must have run
                    // before edit is pressed.
                    item.setEdit(true);
                }
                break;
            case R.id.ll_to_ptz:
                // Edit mode ends before the panel is hidden, so the slots reopen in their normal
                // state.
                exitEditMode();
                if (listener != null) {
                    PtzControlPanel panel = (PtzControlPanel)listener;
                    panel.classicPresetView.setVisibility(GONE);
                    panel.sensorPresetView.setVisibility(GONE);
                    panel.mainMenu.setVisibility(VISIBLE);
                }
                break;

        }
    }

    public void setInterface(SensorPresetListener intf)
    {
        this.listener = intf;
    }

    /**
     * The null check covers a call made before the constructor has found the slots; in that case
     * only the field is stored.
     */
    public void setBindingInfo(Chapter bindingInfo)
    {
        this.bindingInfo = bindingInfo;
        if (presetItem1 != null)
        {
            presetItem1.bind(bindingInfo, 1);
            presetItem2.bind(bindingInfo, 2);
            presetItem3.bind(bindingInfo, 3);
            presetItem4.bind(bindingInfo, 4);
            presetItem5.bind(bindingInfo, 5);
            presetItem6.bind(bindingInfo, 6);
        }
    }

    public final void exitEditMode()
    {
        // Restores the button pair and turns edit mode off for all six slots.
        doneButton.setVisibility(GONE);
        editButton.setVisibility(VISIBLE);

        for (Gran_SensorPresetItemView item : Arrays.asList(presetItem1, presetItem2, presetItem3, presetItem4, presetItem5, presetItem6))
        {
            item.setEdit(false);
        }
    }

    @Override
    public void onSave(int position) {
        if (listener != null) {
            PtzControlPanel panel = (PtzControlPanel)listener;
            Locale locale = Locale.ENGLISH;
            String cmd = String.format(locale, "PUT /PTZ/%d/Presets/Set", panel.channelInfo.pageIndex + 1) + "\r\n\r\n"
                    + String.format(locale, "Param1=%d", position - 1);
            Logger.log(panel.simpleName, "Presets/Set: " + cmd);
            DevicesManage.getInstance().cmd902(panel.channelInfo.book.deviceId, cmd, "");
            // This name uses panel.channelInfo, while each slot's refresh uses its own binding, so
            // the slot shows this preview only when both name the same device and page.
            String path = FileUtil.videoDir + String.format(locale,
                    "%s_%d_%d", panel.channelInfo.book.deviceId, panel.channelInfo.pageIndex, position);
            // 保存当前画面作为预置位的预览图
            if (panel.listener != null) {
                // The panel listener must be a Gran_LiveViewActivity. The frame comes from the
                // currently displayed view's own binding, not from panel.channelInfo.
                Gran_LiveViewActivity activity = (Gran_LiveViewActivity) panel.listener;
                Chapter displayInfo = activity.binding.displayManager.curDisplayView.bindingInfo;
                String key = DeviceInfo.formatKey(displayInfo.book.deviceId, displayInfo.pageIndex);
                Bitmap bitmap = activity.binding.displayManager.getBitmap(key);
                // With no frame, no file is written, so the slot's refresh after onSave still
                // shows the add icon.
                if (bitmap != null) {
                    FileUtil.saveJpeg(bitmap, path, 30);
                }
            }
        }
    }

    @Override
    public void onView(int position)
    {
        // The 1-based slot position is passed to gotoPreset unchanged.
        if (listener != null)
        {
            ((PtzControlPanel)listener).gotoPreset(position);
        }
    }

    /**
     * Selection changes from slots are accepted here but do nothing.
     */
    @Override
    public void onSelect(int position)
    {

    }
}
