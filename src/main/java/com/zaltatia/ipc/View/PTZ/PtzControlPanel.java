/*
 * Shows a PTZ control panel that inflates its menu layout and switches between a main menu and
 * sub-panels for classic presets, sensor presets, digital zoom and watch/cruise options, by
 * toggling visibility and setting the title. Camera commands go out through the DevicesManage
 * singleton. Hold-to-act lens buttons send a start on touch down and a stop on release, while
 * preset, cruise and watch actions send text commands addressed by channel number pageIndex + 1.
 * Digital zoom and direction-pad moves go to the host activity, reached by casting the listener
 * given to setInterface. Device commands read channelInfo, which the constructor binds last
 * through setBindingInfo, after every view field is set.
 */
package com.zaltatia.ipc.View.PTZ;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import app.device.Chapter;
import app.device.DeviceInfo;
import app.editbar.NamedFrameLayout;
import app.util.DeviceStore;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

import java.util.Locale;

import org.json.JSONObject;

public final class PtzControlPanel extends NamedFrameLayout implements View.OnClickListener, Gran_ClassicPresetView.ClassicPresetListener, Gran_SensorPresetView.SensorPresetListener, Gran_PTZControlView.PTZControlListener {
    /**
     * Null until setInterface is called; the zoom-button, zoom-panel, move and back paths check it
     * before casting it to Gran_LiveViewActivity.
     */
    public PtzListener listener = null;
    /**
     * Holds the channel being controlled; its book supplies deviceId and functionList, and
     * pageIndex goes as-is to ptzNormal but as pageIndex + 1 into the PUT commands.
     */
    public Chapter channelInfo;
    /**
     * Shared by the four lens buttons: each button's tag, set in the constructor (zoomin, zoomout,
     * focus_near, focus_far), is the command name sent to the device, so another such button needs
     * only a tag and this listener.
     */
    public View.OnTouchListener ptzTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            String cmd = (String) view.getTag();
            // Speed is read from preferences on every touch event, defaulting to 5, so a changed
            // setting applies to the next press without rebuilding the panel.
            int speed = DeviceStore.getIntPref(context, "g_ptz_speed_key", 5);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // the log message is built but never written
                    new StringBuilder().append("cmd: ").append(cmd).append(" start");
                    // Sends the start action, which is paired with the stop below using the same
                    // cmd; CANCEL is handled with UP so a gesture taken over by a parent view
                    // still sends stop.
                    DevicesManage.getInstance().ptzNormal(channelInfo.book.deviceId, v0_2.c(new StringBuilder(), channelInfo.pageIndex, ""), cmd, speed+"", "0", "start");
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // the log message is built but never written
                    new StringBuilder().append("cmd: ").append(cmd).append(" stop");
                    DevicesManage.getInstance().ptzNormal(channelInfo.book.deviceId, v0_2.c(new StringBuilder(), channelInfo.pageIndex, ""), cmd, speed+"", "0", "stop");
                    break;
            }
            // Returning true consumes the gesture so the button keeps getting the later UP or
            // CANCEL event; returning false on DOWN would drop those and no stop would be sent.
            return true;
        }
    };

    public Context context = null;
    public TextView titleText;
    public RelativeLayout contentLayout;
    public Gran_ClassicPresetView classicPresetView;
    public Gran_SensorPresetView sensorPresetView;
    public TextView zoomText;
    public RelativeLayout zoomPanel;
    public LinearLayout mainMenu;
    public LinearLayout optionsLayout;
    public LinearLayout sensorLayout, focusLayout;
    public Gran_LinearLayoutButton sensorPresetButton, classicPresetButton, cruiseWatchButton;

    /**
     * Drives local digital zoom by posting a message whose what is the pressed button's id; the
     * handler re-posts it while the button is held, and release removes it.
     */
    public View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (PtzControlPanel.this.listener != null) {
                        handler.sendEmptyMessage(view.getId());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Removing by the same id cancels the pending repeat, which ends the zoom
                    // loop.
                    handler.removeMessages(view.getId());
                    break;
            }
            return true;
        }
    };

    /**
     * Built without an explicit looper, so it runs on the looper of the constructing thread, the
     * UI thread for a view. Case 1 carries a Float zoom factor from setDigitZoomValue; the other
     * two cases re-post themselves.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    float value = (Float) message.obj;
                    // Example: 2.0f shows as 2.0x; Locale.ENGLISH keeps a dot as the decimal
                    // separator.
                    PtzControlPanel.this.zoomText.setText(String.format(Locale.ENGLISH, "%.1fx", Float.valueOf(value)));
                    break;
                case 2131296506:
                    ((Gran_LiveViewActivity) PtzControlPanel.this.listener).binding.displayManager.zoomin();
                    // Re-posting the same what every 100 ms keeps zooming while the button is
                    // held; the chain ends when zoomTouchListener removes messages with this what.
                    PtzControlPanel.this.handler.sendEmptyMessageDelayed(message.what, 100);
                    break;
                case 2131296507:
                    ((Gran_LiveViewActivity) PtzControlPanel.this.listener).binding.displayManager.zoomout();
                    PtzControlPanel.this.handler.sendEmptyMessageDelayed(message.what, 100);
                    break;
            }
            // Returning false lets Handler.handleMessage run afterwards; this Handler does not
            // override it, so nothing more happens.
            return false;
        }
    });

    /**
     * Inflates the layout into this view, binds each widget and its listener, and starts with only
     * the main menu visible. setBindingInfo must stay last because it reads contentLayout,
     * sensorPresetView, cruiseWatchButton and both preset buttons, which are null before their
     * lines run.
     */
    public PtzControlPanel(Context context, Chapter info) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.gran_dialog_ptz_menu, this, true);
        // inflate attaches the layout to this panel and returns it, so this makes the panel itself
        // clickable with no action, and taps on empty areas stop here instead of reaching views
        // beneath.
        view.setOnClickListener(null);
        titleText = (TextView) view.findViewById(R.id.title_text);
        contentLayout = (RelativeLayout) view.findViewById(R.id.content_display_layout);
        view.findViewById(R.id.back_image_button).setOnClickListener(this);
        classicPresetView = (Gran_ClassicPresetView) findViewById(R.id.classic_preset_layout);
        classicPresetView.setVisibility(View.GONE);
        // Registering the containers with onClick makes them clickable too; their ids fall to the
        // default branch, so taps inside them are consumed and do nothing.
        classicPresetView.setOnClickListener(this);
        classicPresetView.setInterface(this);
        sensorPresetView = (Gran_SensorPresetView) findViewById(R.id.sensor_preset_layout);
        sensorPresetView.setVisibility(View.GONE);
        sensorPresetView.setOnClickListener(this);
        sensorPresetView.setInterface(this);
        zoomPanel = (RelativeLayout) findViewById(R.id.zoom_panel_layout);
        zoomPanel.setVisibility(View.GONE);
        zoomPanel.setOnClickListener(this);
        mainMenu = (LinearLayout) findViewById(R.id.main_layout);
        mainMenu.setVisibility(View.VISIBLE);
        mainMenu.setOnClickListener(this);
        optionsLayout = (LinearLayout) findViewById(R.id.options_layout);
        optionsLayout.setVisibility(View.GONE);
        optionsLayout.setOnClickListener(this);
        sensorPresetButton = (Gran_LinearLayoutButton) view.findViewById(R.id.sensor_preset_button);
        sensorPresetButton.setOnClickListener(this);
        classicPresetButton = (Gran_LinearLayoutButton) view.findViewById(R.id.classic_preset_button);
        classicPresetButton.setOnClickListener(this);
        view.findViewById(R.id.zoom_button).setOnClickListener(this);
        cruiseWatchButton = (Gran_LinearLayoutButton) view.findViewById(R.id.cruise_watch_button);
        cruiseWatchButton.setOnClickListener(this);
        view.findViewById(R.id.cruise_start_button).setOnClickListener(this);
        view.findViewById(R.id.cruise_stop_button).setOnClickListener(this);
        view.findViewById(R.id.watch_start_button).setOnClickListener(this);
        view.findViewById(R.id.watch_stop_button).setOnClickListener(this);
        // These lens buttons send device PTZ commands by tag, while the digit zoom buttons further
        // down zoom the local display through the handler.
        ImageButton imageButton = (ImageButton) view.findViewById(R.id.ptz_zoom_in_image_button);
        imageButton.setTag("zoomin");
        imageButton.setOnTouchListener(ptzTouchListener);
        ImageButton imageButton2 = (ImageButton) view.findViewById(R.id.ptz_zoom_out_image_button);
        imageButton2.setTag("zoomout");
        imageButton2.setOnTouchListener(ptzTouchListener);
        ImageButton imageButton3 = (ImageButton) view.findViewById(R.id.ptz_focus_near_image_button);
        imageButton3.setTag("focus_near");
        imageButton3.setOnTouchListener(ptzTouchListener);
        ImageButton imageButton4 = (ImageButton) view.findViewById(R.id.ptz_focus_far_image_button);
        imageButton4.setTag("focus_far");
        imageButton4.setOnTouchListener(ptzTouchListener);
        view.findViewById(R.id.digit_zoom_out_button).setOnTouchListener(zoomTouchListener);
        view.findViewById(R.id.digit_zoom_in_button).setOnTouchListener(zoomTouchListener);
        zoomText = (TextView) view.findViewById(R.id.zoom_text);
        ((Gran_PTZControlView) view.findViewById(R.id.ptz_control_layout)).setInterface(this);
        sensorLayout = (LinearLayout) view.findViewById(R.id.sensor_option_layout);
        focusLayout = (LinearLayout) view.findViewById(R.id.ptz_focus_layout);
        setBindingInfo(info);
    }

    /**
     * Builds a request-style command of a request line, a blank line, then Param1 holding presetNo
     * - 1. Example: pageIndex 0 and presetNo 3 give PUT /PTZ/1/Presets/Goto, then CRLF CRLF, then
     * Param1=2.
     */
    public final void gotoPreset(int presetNo) {
        Locale locale = Locale.ENGLISH;
        String command = String.format(locale, "PUT /PTZ/%d/Presets/Goto", Integer.valueOf(this.channelInfo.pageIndex + 1)) + "\r\n\r\n" + String.format(locale, "Param1=%d", Integer.valueOf(presetNo - 1));
        DevicesManage.getInstance().cmd902(this.channelInfo.book.deviceId, command, "");
        // Duration 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context, this.context.getString(R.string.str_goto_preposition), 0).show();
    }

    @Override
    public final void onMove(boolean moving, int direction) {
        if (this.listener != null) {
            ((Gran_LiveViewActivity) this.listener).onMove(moving, direction);
        }
    }

    /**
     * Has no methods; every callback casts the listener to Gran_LiveViewActivity, so setInterface
     * must be given that activity.
     */
    public interface PtzListener {
    }

    @Override
    public final void onClick(View view) {
        // Navigation ids change which sub-panel is visible and set the title, command ids send a
        // cruise or watch command and show a toast, and any other id does nothing.
        int id = view.getId();
        if (id != R.id.cruise_watch_button) {
            switch (id) {
                case R.id.back_image_button:
                    // The title is reset before both branches, so the panel shows the PTZ title
                    // when the main menu shows again.
                    this.titleText.setText(R.string.str_ptz_control);
                    // Back on the main menu closes the PTZ controls through the host; back from a
                    // sub-panel restores the main menu and hides all four sub-panels.
                    if (this.mainMenu.getVisibility() == View.VISIBLE) {
                        if (this.listener != null) {
                            ((Gran_LiveViewActivity) this.listener).hidePtzControls();
                            return;
                        }
                        return;
                    }
                    this.mainMenu.setVisibility(View.VISIBLE);
                    this.sensorPresetView.setVisibility(View.GONE);
                    this.sensorPresetView.exitEditMode();
                    this.classicPresetView.setVisibility(View.GONE);
                    this.zoomPanel.setVisibility(View.GONE);
                    this.optionsLayout.setVisibility(View.GONE);
                    return;
                case R.id.cruise_start_button:
                    // Same command shape as gotoPreset with a fixed Param1=1; example: pageIndex 1
                    // gives PUT /PTZ/2/Cruise/StartCruise.
                    String startCruiseCmd = String.format(Locale.ENGLISH, "PUT /PTZ/%d/Cruise/StartCruise", Integer.valueOf(this.channelInfo.pageIndex + 1)) + "\r\n\r\nParam1=1";
                    DevicesManage.getInstance().cmd902(this.channelInfo.book.deviceId, startCruiseCmd, "");
                    // The toast text is three strings joined with no separator.
                    Toast.makeText(this.context, this.context.getString(R.string.str_start) + this.context.getString(R.string.str_cruise) + this.context.getString(R.string.str_command), 0).show();
                    return;
                case R.id.cruise_stop_button:
                    String stopCruiseCmd = String.format(Locale.ENGLISH, "PUT /PTZ/%d/Cruise/StopCruise", Integer.valueOf(this.channelInfo.pageIndex + 1)) + "\r\n\r\nParam1=1";
                    DevicesManage.getInstance().cmd902(this.channelInfo.book.deviceId, stopCruiseCmd, "");
                    Toast.makeText(this.context, this.context.getString(R.string.str_stop) + this.context.getString(R.string.str_cruise) + this.context.getString(R.string.str_command), 0).show();
                    return;
                default:
                    switch (id) {
                        case R.id.classic_preset_button:
                            this.titleText.setText(R.string.str_classic_preset);
                            this.classicPresetView.setVisibility(View.VISIBLE);
                            this.mainMenu.setVisibility(View.GONE);
                            return;
                        default:
                            return;
                        case R.id.sensor_preset_button:
                            // Unlike the other sub-panels, the title is not changed here.
                            this.sensorPresetView.setVisibility(View.VISIBLE);
                            this.mainMenu.setVisibility(View.GONE);
                            return;
                        case R.id.watch_start_button:
                            String startWatchCmd = String.format(Locale.ENGLISH, "PUT /PTZ/%d/Watch/StartWatch", Integer.valueOf(this.channelInfo.pageIndex + 1)) + "\r\n\r\nParam1=1";
                            DevicesManage.getInstance().cmd902(this.channelInfo.book.deviceId, startWatchCmd, "");
                            Toast.makeText(this.context, this.context.getString(R.string.str_start) + this.context.getString(R.string.str_360_cruise) + this.context.getString(R.string.str_command), 0).show();
                            return;
                        case R.id.watch_stop_button:
                            String stopWatchCmd = String.format(Locale.ENGLISH, "PUT /PTZ/%d/Watch/StopWatch", Integer.valueOf(this.channelInfo.pageIndex + 1)) + "\r\n\r\nParam1=1";
                            DevicesManage.getInstance().cmd902(this.channelInfo.book.deviceId, stopWatchCmd, "");
                            Toast.makeText(this.context, this.context.getString(R.string.str_stop) + this.context.getString(R.string.str_360_cruise) + this.context.getString(R.string.str_command), 0).show();
                            return;
                        case R.id.zoom_button:
                            this.titleText.setText(R.string.str_digit_zoom);
                            if (this.listener != null) {
                                // The zoom label is filled from the display's current scale when
                                // this panel opens; later changes arrive through
                                // setDigitZoomValue. With no listener the previous text stays.
                                this.zoomText.setText(String.format(Locale.ENGLISH, "%.1fx", Float.valueOf(((Gran_LiveViewActivity) this.listener).binding.displayManager.zoomscale())));
                            }
                            this.zoomPanel.setVisibility(View.VISIBLE);
                            this.mainMenu.setVisibility(View.GONE);
                            return;
                    }
            }
        } else {
            // The cruise/watch button is handled outside the switch; it opens optionsLayout and
            // sets its title.
            this.titleText.setText(R.string.str_watch_and_cruise);
            this.optionsLayout.setVisibility(View.VISIBLE);
            this.mainMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the channel and hides the menu entries that the device's functionList does not
     * enable; a null functionList counts as no features. It only ever hides these buttons and
     * rows, so rebinding to a channel with more features leaves earlier hidden ones hidden.
     */
    public void setBindingInfo(Chapter info) {
        this.channelInfo = info;
        this.contentLayout.setVisibility(View.VISIBLE);
        if (this.sensorPresetView != null) {
            this.sensorPresetView.setBindingInfo(info);
        }
        boolean z = false;
        JSONObject jSONObject = this.channelInfo.book.functionList;
        // The watch/cruise entry is hidden only when neither the cruise flag nor the watch flag is
        // enabled.
        if (jSONObject == null || !l_2.n0(jSONObject, "FunctionListAboutChannel.ChannelList.Channel.PTZ_Advance_Cruise", false)) {
            JSONObject watchFunctionList = this.channelInfo.book.functionList;
            if (watchFunctionList == null || !l_2.n0(watchFunctionList, "FunctionListAboutChannel.ChannelList.Channel.PTZ_Advance_Watch", false)) {
                this.cruiseWatchButton.setVisibility(View.GONE);
            }
        }
        JSONObject jSONObject2 = this.channelInfo.book.functionList;
        if (jSONObject2 != null) {
            // The Motor flag chooses one preset style: with it only the sensor preset button stays
            // visible, without it only the classic one.
            z = l_2.n0(jSONObject2, "FunctionList.Motor", false);
        }
        if (z) {
            this.classicPresetButton.setVisibility(View.GONE);
        } else {
            this.sensorPresetButton.setVisibility(View.GONE);
        }
        DeviceInfo deviceInfo = this.channelInfo.book;
        // The nested ternary reduces to: special model, or the ShakingHead flag set; either one
        // hides the sensor option and focus rows.
        if (deviceInfo.isSpecialModel() ? true : false ? true : deviceInfo.functionList != null ? l_2.n0(deviceInfo.functionList, "FunctionList.ShakingHead", false) : false) {
            this.sensorLayout.setVisibility(View.GONE);
            this.focusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts through the handler instead of setting the text directly, so callers on any thread get
     * the label updated on the handler's looper.
     */
    public void setDigitZoomValue(float f) {
        Message message = new Message();
        message.what = 1;
        message.obj = Float.valueOf(f);
        this.handler.sendMessage(message);
    }

    /**
     * Pass a Gran_LiveViewActivity; see PtzListener.
     */
    public void setInterface(PtzListener ptzListener) {
        this.listener = ptzListener;
    }
}
