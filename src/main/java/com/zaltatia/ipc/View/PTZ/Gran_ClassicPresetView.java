/*
 * A numeric keypad for typing a preset number and acting on it. Digit buttons carry their digit as
 * a tag, and onClick appends that digit to inputText. It rejects a leading zero or any value above
 * 256, then copies inputText into a read-only EditText. OK sends a preset-set command through
 * DevicesManage for the listener's channel, fetch asks the listener to go to that preset, and del
 * clears the input and returns the panel to its main menu. The OK, fetch and del actions cast the
 * listener from setInterface to PtzControlPanel.
 */
package com.zaltatia.ipc.View.PTZ;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;

import app.editbar.NamedFrameLayout;

import java.util.Locale;

/**
 * 数字键盘自定义控件类
 */

public class Gran_ClassicPresetView extends NamedFrameLayout implements View.OnClickListener
{
    /**
     * Kept from the constructor so that onClick can build toasts and read strings.
     */
    public Context context = null;

    /**
     * Display only: the constructor removes its key listener, so text reaches it only through
     * setText in onClick.
     */
    public EditText inputView;

    /**
     * The digits typed so far, which the keypad edits. It is either empty or a number from 1 to
     * 256 with no leading zero, because the digit branch rejects both a leading 0 and anything
     * above 256.
     */
    public String inputText = "";

    /**
     * Stays null until setInterface is called; while it is null, OK and fetch do nothing after
     * their empty-input check, and del only clears the input.
     */
    public ClassicPresetListener listener = null;

    public Gran_ClassicPresetView(Context context, AttributeSet iAttributeSet)
    {
        super(context, iAttributeSet);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);

        View rootView = inflater.inflate(R.layout.gran_ptz_dialog_presets_classic, this, true);

        inputView = (EditText)findViewById(R.id.et_preset);
        // Removing the key listener stops the soft keyboard from editing the field, so inputText
        // and the shown text cannot drift apart.
        inputView.setKeyListener(null);

        rootView.findViewById(R.id.btn_preset_index_ok).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_fetch).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_0).setOnClickListener(this);
        // Each digit button's tag is the digit string that onClick appends, so one case group
        // serves all ten buttons.
        rootView.findViewById(R.id.btn_preset_index_0).setTag("0");
        rootView.findViewById(R.id.btn_preset_index_1).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_1).setTag("1");
        rootView.findViewById(R.id.btn_preset_index_2).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_2).setTag("2");
        rootView.findViewById(R.id.btn_preset_index_3).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_3).setTag("3");
        rootView.findViewById(R.id.btn_preset_index_4).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_4).setTag("4");
        rootView.findViewById(R.id.btn_preset_index_5).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_5).setTag("5");
        rootView.findViewById(R.id.btn_preset_index_6).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_6).setTag("6");
        rootView.findViewById(R.id.btn_preset_index_7).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_7).setTag("7");
        rootView.findViewById(R.id.btn_preset_index_8).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_8).setTag("8");
        rootView.findViewById(R.id.btn_preset_index_9).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_9).setTag("9");
        rootView.findViewById(R.id.btn_preset_index_del).setOnClickListener(this);
        rootView.findViewById(R.id.btn_preset_index_back).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_preset_index_0:
            case R.id.btn_preset_index_1:
            case R.id.btn_preset_index_2:
            case R.id.btn_preset_index_3:
            case R.id.btn_preset_index_4:
            case R.id.btn_preset_index_5:
            case R.id.btn_preset_index_6:
            case R.id.btn_preset_index_7:
            case R.id.btn_preset_index_8:
            case R.id.btn_preset_index_9:
                // 不允许以 0 开头
                if (inputText.length() == 0 && view.getId() == R.id.btn_preset_index_0)
                {
                    return;
                }
                if (inputText.length() == 0)
                {
                    inputText += (String) view.getTag();
                }
                else
                {
                    // The candidate value is checked before it is accepted. For example, "25" plus
                    // "7" gives 257 > 256, so a toast appears and inputText stays "25", while "25"
                    // plus "6" gives 256 and is accepted.
                    String TempText = inputText + (String) view.getTag();
                    if (Integer.parseInt(TempText) > 256) {
                        Toast.makeText(context, context.getString(R.string.preset_invalid), Toast.LENGTH_SHORT).show();
                    } else {
                        inputText = TempText;
                    }
                }
                // Runs even after a rejected digit, which just rewrites the unchanged text.
                inputView.setText(inputText);
                break;
            case R.id.btn_preset_index_back:
                // The early return avoids substring(0, -1), which would throw on empty input.
                if (inputText.length() == 0)
                {
                    return;
                }
                // Drops the last digit, for example "123" becomes "12". A leading zero cannot
                // appear this way because the first digit is never 0.
                inputText = inputText.substring(0, inputText.length() - 1);
                inputView.setText(inputText);
                break;
            case R.id.btn_preset_index_ok:
                // parseInt would throw on an empty string, so an empty input only shows a toast.
                if (inputText.length() == 0)
                {
                    Toast.makeText(context, context.getString(R.string.index_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(listener!=null){
                    int index = Integer.parseInt(inputText);
                    PtzControlPanel panel = (PtzControlPanel)listener;
                    Locale locale = Locale.ENGLISH;
                    // The channel in the path is 1-based (pageIndex + 1), and Param1 converts the
                    // 1-based typed number to 0-based. For example, pageIndex 0 and input 5 give
                    // "PUT /PTZ/1/Presets/Set\r\n\r\nParam1=4".
                    String cmd = String.format(locale, "PUT /PTZ/%d/Presets/Set", panel.channelInfo.pageIndex + 1)
                            + "\r\n\r\n" + String.format(locale, "Param1=%d", index - 1);
                    // The command goes to the listener's device, and the saved toast that follows
                    // does not depend on any result from cmd902.
                    DevicesManage.getInstance().cmd902(panel.channelInfo.book.deviceId, cmd, "");
                    Toast.makeText(panel.context, panel.context.getString(R.string.preset_saved), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_preset_index_fetch:
                if (inputText.length() == 0) {
                    Toast.makeText(context, context.getString(R.string.index_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(listener!=null){
                    // Unlike OK, fetch passes the typed number to gotoPreset without subtracting
                    // one.
                    int index = Integer.parseInt(inputText);
                    ((PtzControlPanel)listener).gotoPreset(index);
                }
                break;
            case R.id.btn_preset_index_del:
                if(listener!=null){
                    PtzControlPanel panel = (PtzControlPanel)listener;
                    // Hides both preset views and shows the panel's main menu.
                    panel.classicPresetView.setVisibility(GONE);
                    panel.sensorPresetView.setVisibility(GONE);
                    panel.mainMenu.setVisibility(VISIBLE);
                }
                // The input is cleared even when no listener is set.
                inputText = "";
                inputView.setText(inputText);
                break;
            default:
                break;
        }
    }


    /**
     * Has no methods of its own; onClick treats the registered object as a PtzControlPanel.
     */
    public interface ClassicPresetListener
    {
    }

    public void setInterface(ClassicPresetListener intf)
    {
        this.listener = intf;

    }

}
