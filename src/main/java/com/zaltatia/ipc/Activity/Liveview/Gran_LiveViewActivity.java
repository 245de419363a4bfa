package com.zaltatia.ipc.Activity.Liveview;

import app.config.MotionDetectConfig2;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.v0_2;

import app.device.Chapter;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.device.MediaItem;
import app.device.MosaicSettings;
import app.device.PagedChannelList;
import app.device.PlaybackCenter;
import app.dialog.ListDialog;
import app.util.AppUtil;
import app.util.ConstraintLayoutUtil;
import app.util.DeviceStore;
import app.util.FileUtil;
import app.util.LocalFileDbHelper;
import app.util.StatusBarUtil;
import app.widget.PreviewControlView;
import device.control.EmptyPermissionListener;
import device.control.IrCutFilterSelector;
import ui.ruler.RulerContainerView;

import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.DisplayManager.Gran_ConnectView;
import com.zaltatia.ipc.DisplayManager.Gran_DisplayManager;
import com.zaltatia.ipc.DisplayManager.Gran_DisplayView;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;
import com.zaltatia.ipc.View.Live.Gran_SplitView;
import com.zaltatia.ipc.View.PTZ.Gran_PTZControlView;
import com.zaltatia.ipc.View.PTZ.PtzControlPanel;

import logging.Logger;

import databinding.LiveViewBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the listener interfaces of the split picker, display manager, device
 * manager, PTZ panel, playback center, ruler and toolbars, so each of those components calls back
 * into this one object. The playback, ruler and touch callbacks near the end have empty bodies.
 */
public class Gran_LiveViewActivity extends BaseActivity
        implements Gran_SplitView.SplitViewListener,
        Gran_DisplayManager.Gran_DisplayManagerCallback,
        DeviceManager.ResultListener,
        PtzControlPanel.PtzListener,
        PlaybackCenter.PlaybackCallback,
        RulerContainerView.RulerCallback,
        Gran_DisplayView.Gran_DisplayViewCallback,
        PreviewControlView.ControlListener,
        Gran_PTZControlView.PTZControlListener,
        View.OnClickListener
{
    // #region ui idfs
    public static final int DEFAULT_CHANNEL_INDEX = 0;

    /**
     * Landscape-only toolbars. Both stay null until setLandscapeMode(true) first builds them,
     * which is why each use on a path that can run in portrait checks for null.
     */
    public PreviewControlView topToolbar = null;
    public PreviewControlView bottomToolbar = null;

    /**
     * Landscape PTZ control pad, created lazily by setPtzVisible(true) only when isLandscape is
     * set.
     */
    public Gran_PTZControlView ptzControlView = null;
    /**
     * Landscape layout picker, created lazily by setMultiScreenEnabled(true); the portrait picker
     * is binding.splitLayout, which exists from onCreate.
     */
    public Gran_SplitView splitView = null;
    /**
     * PTZ panel added to binding.ptzContainer the first time PTZ is shown, then re-pointed at the
     * focused channel on later shows and in applyBindingInfo.
     */
    public PtzControlPanel ptzView = null;
    /**
     * Taken from speakAnimView's drawable in setupSubviews; onPressChanged starts it when a
     * hold-to-talk begins and stops it when the hold ends.
     */
    public AnimationDrawable speakAnimation = null;
    // #endregion

    public LiveViewBinding binding;
    /**
     * Device named by the "devid" intent extra. It is null when the screen opens without one; the
     * page size then comes from mosaicModel and onResume starts streams without waiting.
     */
    public DeviceInfo device;
    /**
     * Loaded from DeviceStore under g_MosaicModelKey in onCreate, or created and saved there. It
     * stays null if the stored JSON fails to parse, and saveMosaicModel then does nothing.
     */
    public MosaicSettings mosaicModel;
    /**
     * Channel most recently applied by applyBindingInfo; compared with the next one so listening
     * audio can move from the old channel to the new one.
     */
    public Chapter lastBinding;

    /**
     * Same object as PagedChannelList.instance, which setupSubviews and addChannelForDisplayView
     * also touch directly, so changes through either name are the same changes.
     */
    public PagedChannelList displayLayout = PagedChannelList.instance;
    /**
     * Set by the first willReturnBack and never cleared, so teardown runs once and
     * setRecordEnabled(false) skips its RECORD_COMPLETE UI message during exit.
     */
    public boolean isExiting = false;
    /**
     * Read from the "isMosaicMode" intent extra; in this mode tiles are restored from and saved to
     * mosaicModel instead of coming from the page items.
     */
    public boolean isMosaicMode = false;

    /**
     * True while onResume shows a dialog because the screen's device was not connecting;
     * DeviceStateReceiver clears it and calls initDevices once the device connects.
     */
    public boolean waitingForDevice = false;

    /**
     * Set when recording starts and cleared only in the record callbacks, so stopping a recording
     * does not clear it straight away.
     */
    public boolean isRecording = false;
    /**
     * Guards the one-time listener registration and stream start in initDevices; reset to true
     * before launching playback or settings so streams reopen on return.
     */
    public boolean needInit = true;

    /**
     * True while audio from the focused channel is on; applyBindingInfo uses it to move audio when
     * focus changes, and the receiver uses it to resume audio after reconnection.
     */
    public boolean isListening = false;


    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    public DeviceStateReceiver deviceStateReceiver = null;
    /**
     * Set before starting another activity or a permission prompt so the next onPause only clears
     * it instead of running willReturnBack.
     */
    public boolean isLaunchingActivity = false;
    public boolean isLandscape = false;
    /**
     * True while continuous talk is on; only setTalkEnabled changes it, and the hold-to-talk path
     * in onPressChanged leaves it alone.
     */
    public boolean isTalking = false;//是否对讲
    /**
     * Device id of the running recording, used by stopRecord and stored with the finished file;
     * null when no recording is running.
     */
    public String recordingDevId = null;
    /**
     * Timestamp for onOptionToggled's one-second debounce; starting at construction time means
     * toggles in the first second after the activity is created are also ignored.
     */
    public long lastClickTime = System.currentTimeMillis();
    // #region biz support

    public final void requestDeviceStatus(DeviceInfo deviceInfo) {
        // Devices with four or more channels get no status queries at all; e.g. channelNumber 4
        // returns at once, while 1 to 3 channels are polled.
        if (deviceInfo.channelNumber >= 4) {
            return;
        }

        // Mirror mode is read for channel "0"; the answer arrives in onEvent as
        // RET_GET_MIRROR_MODE, which sets the mirror button from eventMode.
        if (deviceInfo.supportsFlipSwitch()) {
            DevicesManage.getInstance().getMirrorMode(deviceInfo.deviceId, "0");
        }

        // People-detect settings are read from the V1 path when the device reports human
        // sensitivity support, otherwise from the plain path; onEvent treats both event types
        // alike.
        if (deviceInfo.supportsHumanSensitivity()) {
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Pictures/1/PeopleDetectV1 HTTP/1.1", "");
        } else {
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Pictures/1/PeopleDetect HTTP/1.1", "");
        }

        // IR cut filter settings are read for every polled device; an IrCutFilter event for the
        // focused device then reloads its controls through RELOAD_BINDING.
        DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Images/1/IrCutFilter", "");
        // 4G card info is read only for 4G devices; its _4GCardInfo event, like PowerConfig,
        // refreshes the battery display of the device's first tile.
        if (deviceInfo.supports4G()) {
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /Network/Interfaces/3/4GCardInfo", "");
        }

        // The function list must be non-null before it is passed to l_2.n0, whose result decides
        // whether the power configuration is requested.
        boolean support = deviceInfo.functionList != null && l_2.n0(deviceInfo.functionList, "FunctionList._4GConfig.Power.Support", false);
        if (support) {
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/PowerConfig", "");
        }
        // Intercom mode is read only for AEC-capable devices; its DeviceIntercomMode event
        // rebuilds the speak buttons through updateIntercomButtons.
        if (deviceInfo.supportsAec()) {
            DevicesManage.getInstance().cmd902(deviceInfo.deviceId, "GET /System/DeviceIntercomMode", "");
        }
    }

    /**
     * Persists the tile-to-channel map and current page size as JSON under g_MosaicModelKey, the
     * same key onCreate reads, so the mosaic layout survives the next launch.
     */
    public final void saveMosaicModel() {
        if (mosaicModel == null) return;
        Map<Integer, Chapter> map = binding.displayManager.allBindingDict();
        mosaicModel.pageSize = displayLayout.pageSize;
        mosaicModel.setDevices(map);
        DeviceStore.setString(m_context, mosaicModel.toJson().toString(), "g_MosaicModelKey");
    }


    // #region view model
    @Override
    public final void setupSubviews() {
        // Runs once from onCreate after the binding exists. Every portrait button routes to
        // onClick, which dispatches on the view id and mostly forwards to onOptionToggled.
        binding.splitLayout.setInterface(this);
        binding.nextGroupButton.setOnClickListener(this);
        binding.prevGroupButton.setOnClickListener(this);

        binding.listenButton.setOnClickListener(this);
        binding.recordButton.setOnClickListener(this);
        binding.qualityButton.setOnClickListener(this);
        binding.snapButton.setOnClickListener(this);
        binding.ptzButton.setOnClickListener(this);
        binding.mirrorButton.setOnClickListener(this);
        binding.nightButton.setOnClickListener(this);
        binding.humanFlowButton.setOnClickListener(this);

        binding.toggleButton.setOnClickListener(this);
        binding.playbackButton.setOnClickListener(this);
        binding.settingsButton.setOnClickListener(this);
        binding.fullscreenButton.setOnClickListener(this);

        binding.speakAecIcon.setOnClickListener(this);
        // Hold-to-talk on speakButton: a press starts talking, and a release or cancel ends it.
        // Returning true consumes the whole touch gesture, so the view never sees it as a click.
        binding.speakButton.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    onPressChanged(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onPressChanged(false);
                    break;
            }
            return true;
        });
        // The cast assumes the speak animation view holds an AnimationDrawable; onPressChanged
        // starts and stops it.
        speakAnimation = (AnimationDrawable) binding.speakAnimView.getDrawable();

        //控制按钮宽度适应
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Screen width, less two copies of a dimension resource, is split into four equal button
        // widths; e.g. 1080 px with a 20 px dimension gives (1080 - 40) / 4 = 260 px, applied to
        // the PTZ, layout, night, mirror and people-track buttons.
        int width = (screenWidth - (int) getResources().getDimension(2131099865) * 2) / 4;
        ViewGroup.LayoutParams ptzParamas = binding.ptzButton.getLayoutParams();
        ptzParamas.width = width;
        binding.ptzButton.setLayoutParams(ptzParamas);

        ViewGroup.LayoutParams toggleParamas = binding.toggleButton.getLayoutParams();
        toggleParamas.width = width;
        binding.toggleButton.setLayoutParams(toggleParamas);

        ViewGroup.LayoutParams nightParamas = binding.nightButton.getLayoutParams();
        nightParamas.width = width;
        binding.nightButton.setLayoutParams(nightParamas);

        ViewGroup.LayoutParams mirrorParamas = binding.mirrorButton.getLayoutParams();
        mirrorParamas.width = width;
        binding.mirrorButton.setLayoutParams(mirrorParamas);

        ViewGroup.LayoutParams humanParamas = binding.humanFlowButton.getLayoutParams();
        humanParamas.width = width;
        binding.humanFlowButton.setLayoutParams(humanParamas);

        // The page size chosen in onCreate drives both the display manager's initial tile layout
        // and the split picker's selection.
        int pageSize = displayLayout.pageSize;
        binding.displayManager.initialize(m_context, pageSize, 16);
        binding.splitLayout.setSplit(pageSize);
        binding.displayManager.setInterface(this);

        // Mosaic mode rebuilds tiles from stored keys: each JSON key is a tile index and each
        // value is a device id and channel joined by "@##@@". For example key "2" with value
        // "abc@##@@1" binds channel 1 of device abc to tile 2.
        if (isMosaicMode) {

            Gran_DisplayView displayView;
            // Starts at the last tile and is lowered to the smallest restored index, so the first
            // bound tile ends up focused.
            int selectIndex = pageSize - 1;//默认选择最后一个窗口
            HashMap<Integer, Chapter> bidings = new HashMap<>();
            JSONObject bindingsJson = mosaicModel.deviceKeys;
            if (bindingsJson != null) {
                Iterator<String> keys = bindingsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        String[] parts = mosaicModel.deviceKeys.getString(key).split("@##@@");
                        // Entries that do not split into exactly two parts, and devices no longer
                        // known to DeviceManager, are skipped; JSON read errors are only printed.
                        if (parts.length == 2) {
                            String deviceId = parts[0];
                            int channel = Integer.parseInt(parts[1]);
                            DeviceInfo deviceInfo = DeviceManager.INSTANCE.findDevice(deviceId);
                            if (deviceInfo != null) {
                                Chapter chapter = new Chapter(deviceInfo, channel);
                                bidings.put(Integer.valueOf(key), chapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each restored channel is appended to the shared items and pageItems and given
            // sortOrder = pageIndex * pageSize + tile index; e.g. pageIndex 0, pageSize 4 and tile
            // 3 give 3. HashMap order decides the order of appending, not the tile index.
            for (Integer key : bidings.keySet()) {
                Chapter chapter = bidings.get(key);
                int index = key;
                PagedChannelList shared = PagedChannelList.instance;
                shared.items.add(chapter);
                shared.pageItems.add(chapter);
                chapter.sortOrder = displayLayout.pageIndex * displayLayout.pageSize + index;
                displayLayout.dump();
                displayView = binding.displayManager.displayViewAtIndex(index);
                binding.displayManager.bindDevice(chapter, displayView);
                selectIndex = (index < selectIndex) ? index : selectIndex;
            }

            // Focus is set only when at least one channel was restored, so an empty mosaic leaves
            // no tile selected.
            if (bidings.size() > 0) {
                binding.displayManager.selectDisplayViewAtIndex(selectIndex);
            }
        } else {
            // Outside mosaic mode the tiles are bound straight from the current page items built
            // by paginate in onCreate.
            binding.displayManager.bindingDevices(displayLayout.pageItems);
        }

        // When AppUtil.initialized is set, the side icons and page arrows get alternate drawables;
        // the landscape toolbars under the same flag are switched to right-to-left layout.
        if (AppUtil.initialized) {
            binding.rightIcon.setImageResource(2131623954);
            binding.leftIcon.setImageResource(2131623954);
            binding.nextGroupButton.setImageResource(2131624184);
            binding.prevGroupButton.setImageResource(2131624183);
        }
    }

    /**
     * Refreshes every control for a newly focused channel and records it in lastBinding. It is
     * called from focusOnDisplayView and from RELOAD_BINDING messages, so it runs on the UI
     * thread.
     */
    public final void applyBindingInfo(Chapter chapter) {
        // Page arrows are updated before the null check, so they stay correct when no channel is
        // bound.
        binding.nextGroupButton.setVisibility(displayLayout.hasNextPage() ? View.VISIBLE : View.GONE);
        binding.prevGroupButton.setVisibility(displayLayout.pageIndex > 0 ? View.VISIBLE : View.GONE);

        if (chapter == null) return;

        new HashMap<>().put("g_nightIdentifier", binding.nightButton.isSelected());
        if (ptzView != null) {
            ptzView.setBindingInfo(chapter);
        }

        if (topToolbar != null) {
            topToolbar.setBindingInfo(chapter);
        }
        if (bottomToolbar != null) {
            bottomToolbar.setBindingInfo(chapter);
        }


        // The stored quality is only logged here; the quality icon is set elsewhere.
        int videoQuality = chapter.book.loadQuality(m_context, chapter.pageIndex);
        Logger.verbose("cameera", "get quality = " + videoQuality);
        updateDeviceControls(chapter.book);
        // A device without PTZ closes the PTZ panel; a PTZ-capable device does not reopen it, so
        // the user must toggle it again.
        if (!chapter.book.supportsPtz()) {
            setPtzVisible(false);
            binding.displayManager.setEnablePTZ(false);
        }
        // When listening is on and focus has moved to another channel, audio is closed on the
        // previous channel and opened on the new one, so only the focused channel plays sound.
        if (isListening) {
            binding.listenButton.setSelected(true);
            if (topToolbar != null) {
                topToolbar.selectOption("g_listenIdentifier");
            }
            if (chapter != lastBinding) {
                setAudioStream(false, lastBinding);
                setAudioStream(true, chapter);
            }
        } else {
            binding.listenButton.setSelected(false);
            if (topToolbar != null) {
                topToolbar.deselectOption("g_listenIdentifier");
            }
        }

        // Talk and recording selections are reapplied from the flags so both the portrait buttons
        // and the landscape toolbar match the current session.
        if (isTalking) {
            binding.speakAecIcon.setSelected(true);
            if (bottomToolbar != null) {
                bottomToolbar.selectOption("g_speakAECIdentifier");
            }
        } else {
            binding.speakAecIcon.setSelected(false);
            if (bottomToolbar != null) {
                bottomToolbar.deselectOption("g_speakAECIdentifier");
            }
        }
        if (isRecording) {
            binding.recordButton.setSelected(true);
            if (bottomToolbar != null) {
                bottomToolbar.selectOption("g_recIdentifier");
            }
        } else {
            binding.recordButton.setSelected(false);
            if (bottomToolbar != null) {
                bottomToolbar.deselectOption("g_recIdentifier");
            }
        }
        // Mirror shows as selected when the device's eventMode is "center"; devices without flip
        // support keep whatever mirror state the button already had.
        if (chapter.book.supportsFlipSwitch()) {
            String eventMode = chapter.book.eventMode;
            if (eventMode.equals("center")) {
                binding.mirrorButton.setSelected(true);
                if (bottomToolbar != null) {
                    bottomToolbar.selectOption("g_liveMirrorIdentifier");
                }
            } else {
                binding.mirrorButton.setSelected(false);
                if (bottomToolbar != null) {
                    bottomToolbar.deselectOption("g_liveMirrorIdentifier");
                }
            }
        }

        // Stored last so the listening branch above could still compare against the previous
        // channel.
        lastBinding = chapter;

    }

    /**
     * Shows or hides each optional control on the portrait buttons and the landscape toolbar from
     * the device's capabilities. A null device hides PTZ, people tracking, night and mirror, while
     * updateIntercomButtons falls back to the hold-to-talk button.
     */
    public final void updateDeviceControls(DeviceInfo device) {

        updateIntercomButtons(device);
        if (device != null && device.supportsPtz()) {
            binding.ptzButton.setVisibility(View.VISIBLE);
            if (topToolbar != null) {
                topToolbar.setOptionHidden(false, "g_ptzIdentifier");
            }
            JSONObject functionList = device.functionList;
            // People tracking is offered only on PTZ-capable devices whose function list passes
            // the tracking key check; a null function list counts as unsupported.
            boolean support = functionList == null ? false : l_2.n0(functionList, "FunctionListAboutChannel.ChannelList.Channel.SmartEvent.PeopleTrack", false);
            if (support) {
                binding.humanFlowButton.setVisibility(View.VISIBLE);
                if (topToolbar != null) {
                    topToolbar.setOptionHidden(false, "g_humanFlowIdentifier");
                }
            } else {
                binding.humanFlowButton.setVisibility(View.GONE);
                if (topToolbar != null) {
                    topToolbar.setOptionHidden(true, "g_humanFlowIdentifier");
                }
            }
        } else {
            binding.ptzButton.setVisibility(View.GONE);
            binding.humanFlowButton.setVisibility(View.GONE);
            if (topToolbar != null) {
                topToolbar.setOptionHidden(true, "g_ptzIdentifier");
                topToolbar.setOptionHidden(true, "g_humanFlowIdentifier");
            }
        }

        // Night mode needs both the color-night and intelligent-night keys; either one alone, or a
        // missing function list, keeps the button hidden.
        boolean supportIrCut = false;//显示红外模式
        if (device != null && device.functionList != null) {
            boolean colorNight = l_2.n0(device.functionList, "FunctionListAboutChannel.ChannelList.Channel.ColorNight", false);
            boolean intelligentNight = l_2.n0(device.functionList, "FunctionListAboutChannel.ChannelList.Channel.IntelligentNight", false);
            supportIrCut = colorNight && intelligentNight;
        }
        if (supportIrCut) {
            binding.nightButton.setVisibility(View.VISIBLE);
            if (topToolbar != null) {
                topToolbar.setOptionHidden(false, "g_nightIdentifier");
            }
        } else {
            binding.nightButton.setVisibility(View.GONE);
            if (topToolbar != null) {
                topToolbar.setOptionHidden(true, "g_nightIdentifier");
            }
        }
        // Mirror is offered exactly when the device supports the flip switch, matching the mirror
        // query in requestDeviceStatus.
        if (device != null && device.supportsFlipSwitch()) {
            binding.mirrorButton.setVisibility(View.VISIBLE);
            if (topToolbar != null) {
                topToolbar.setOptionHidden(false, "g_liveMirrorIdentifier");
            }
        } else {
            binding.mirrorButton.setVisibility(View.GONE);
            if (topToolbar != null) {
                topToolbar.setOptionHidden(true, "g_liveMirrorIdentifier");
            }
        }
    }


    /**
     * Requests status for every device group on each call, but registers this activity as
     * DeviceManager's listener and opens streams only while needInit is set, then clears it.
     */
    public final void initDevices() {
        for (DeviceInfo deviceInfo : displayLayout.getGroups()) {
            requestDeviceStatus(deviceInfo);
        }
        if (needInit) {
            needInit = false;
            DeviceManager.INSTANCE.listener = this;
            // Streams open on a separate thread; setListenEnabled therefore posts its button
            // update with runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    setAllStreamsActive(true);
                }
            }).start();
        }
    }
    // #endregion

    // #region device actions

    public final void setAllStreamsActive(boolean active) {
        // Opening plays video on every bound tile, then restores listening if DeviceStore records
        // it as on. Closing stops listening and talking first, then closes each tile's video
        // stream.
        if (active) {
            for (Chapter chapter : binding.displayManager.allBindingInfo()) {
                setVideoStream(true, chapter);
            }
            if (DeviceStore.isListening(m_context)) {
                setListenEnabled(true);
            }
        } else {
            if (isListening) {
                setListenEnabled(false);
            }
            if (isTalking) {
                setTalkEnabled(false);
            }
            for (Chapter chapter : binding.displayManager.allBindingInfo()) {
                setVideoStream(false, chapter);
            }
        }
    }

    /**
     * Opens or closes one channel's video; the identifier from DeviceInfo.formatKey links the
     * stream to its tile in the display manager.
     */
    public final void setVideoStream(boolean active, Chapter chapter) {
        String identifier = DeviceInfo.formatKey(chapter.book.deviceId, chapter.pageIndex);
        if (active) {//开启
            // Video opens only when the device's state is 3; for any other state the call does
            // nothing, and the receiver opens the stream later when state 3 is reported.
            int state = DeviceStateManager.INSTANCE.getState(chapter.book.deviceId);//判断设备状态
            if (state == 3) {
                // The stored per-channel quality is used both to open the stream and to set the
                // device's image quality, so both agree.
                final int quality = chapter.book.loadQuality(m_context, chapter.pageIndex);//获取清晰度
                new StringBuilder("open video: ").append(chapter.book.deviceId).append(" with channel ").append(chapter.pageIndex).append(" and quality ").append(quality);
                binding.displayManager.playWithIdentify(identifier);
                DevicesManage.getInstance().openVideoStream(chapter.book.deviceId, v0_2.c(new StringBuilder(), chapter.pageIndex, ""), "" + quality, null);
                DevicesManage.getInstance().setDeviceImageQuality(chapter.book.deviceId, chapter.pageIndex, "" + quality);
            }
        } else {//关闭
            new StringBuilder("close video:").append(chapter.book.deviceId).append(" with channel ").append(chapter.pageIndex);
            // Closing stops the device stream first, then stops the tile and refreshes its play
            // state for this camera channel.
            DevicesManage.getInstance().closeVideoStream(chapter.book.deviceId, "" + chapter.pageIndex);
            binding.displayManager.stopWithIdentify(identifier, 2);
            binding.displayManager.updatePlayStateForCamera(chapter.book, chapter.pageIndex);
        }
    }

    /**
     * While talking, listen on or off only calls remoteSpeakNotPlay (false to play, true to mute)
     * and leaves the audio stream to the intercom. Otherwise the channel's audio stream and the
     * device's audio decoding are opened or closed together.
     */
    public final void setAudioStream(boolean active, Chapter chapter) {
        if (active) {
            if (isTalking) {//判断是否对讲，是则取消静音
                DevicesManage.getInstance().remoteSpeakNotPlay(false);
            } else {
                DevicesManage.getInstance().openAudioStream(chapter.book.deviceId, "" + chapter.pageIndex);
                setAudioDecode(chapter.book.deviceId, true);
            }

        } else {
            if (isTalking) {
                DevicesManage.getInstance().remoteSpeakNotPlay(true);
            } else {
                DevicesManage.getInstance().closeAudioStream(chapter.book.deviceId, "" + chapter.pageIndex);
                setAudioDecode(chapter.book.deviceId, false);
            }

        }
    }

    /**
     * Decoding is switched per device, not per channel; onPressChanged also uses it to pause
     * listening audio during a hold-to-talk.
     */
    public final void setAudioDecode(String deviceId, boolean bEnable) {
        if (bEnable) {
            DevicesManage.getInstance().openAudioDecode(deviceId);
        } else {
            DevicesManage.getInstance().closeAudioDecode(deviceId);
        }
    }

    /**
     * Starts recording the focused channel into the cache directory, or stops the running one. A
     * start while already recording only shows a message.
     */
    public final void setRecordEnabled(boolean active) {
        if (active) {//开始录制
            if (isRecording) {
                showMessage(this.m_context, getString(2131820886));
                return;
            }
            isRecording = true;
            Gran_DisplayManager display = binding.displayManager;
            // curDisplayView is used without a null check; callers reach this through
            // onOptionToggled, which has already confirmed a focused, bound channel.
            Chapter selectedBinding = display.curDisplayView.bindingInfo;
            display.setRecordState(true);
            // The name joins device id, "*MOV_", the l_2.y0 result for the current time and
            // pattern, the two-digit zero-based channel and the alias, with a .prv extension; e.g.
            // device abc, channel 0, alias Door gives abc*MOV_<time>_CH00_Door.prv.
            String outputFile = FileUtil.joinPath(FileUtil.cacheDir, String.format(
                    Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.prv", selectedBinding.book.deviceId,
                    l_2.y0(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss"),
                    selectedBinding.pageIndex, selectedBinding.book.alias
            ));
            // Both success and failure clear isRecording and recordingDevId. On success the file
            // is stored as a MediaItem of type 1 under recordingDevId, which was set just after
            // startRecord returned.
            DevicesManage.getInstance().startRecord(selectedBinding.book.deviceId, selectedBinding.pageIndex, outputFile, true, new OnMp4ConvertOver() {
                @Override
                public final void onSuccess(String path) {
                    Logger.debug(TAG, "record onSuccess: " + path);
                    MediaItem item = new MediaItem(path, recordingDevId, 1, null);
                    LocalFileDbHelper.getInstance(m_context).insertLocalFile(item);
                    isRecording = false;
                    recordingDevId = null;
                }

                @Override
                public final void onFail() {
                    Logger.debug(TAG, "record onFail");
                    isRecording = false;
                    recordingDevId = null;
                }

                @Override
                public final void onProgress(int percent) {
                    Logger.debug(TAG, "record onProgress: " + percent);
                }
            });
            // The RemoteForceIFrame request uses a one-based channel in its URL; e.g. pageIndex 0
            // sends PUT /System/1/RemoteForceIFrame.
            String command = "PUT /System/" + (selectedBinding.pageIndex + 1) + "/RemoteForceIFrame";
            DevicesManage.getInstance().cmd902(selectedBinding.book.deviceId, command, "");
            recordingDevId = selectedBinding.book.deviceId;
            binding.recordButton.setSelected(true);
            if (bottomToolbar != null) {
                bottomToolbar.selectOption("g_recIdentifier");
            }
        } else {//停止录制
            // Stopping does not clear isRecording; the record callback does. The UI is reset
            // through a RECORD_COMPLETE message unless the activity is exiting.
            if (recordingDevId != null) {
                DevicesManage.getInstance().stopRecord(recordingDevId);
            }
            if (!isExiting) {
                mUIHandler.sendEmptyMessage(RECORD_COMPLETE);
            }

        }
    }

    /**
     * Returns early when already in the requested state, when no tile is focused or bound, or when
     * the channel fails isChannelAllowed(5); only after these checks does isListening change.
     */
    public final void setListenEnabled(boolean active) {
        if (isListening == active) {
            return;
        }
        Gran_DisplayView displayView = binding.displayManager.curDisplayView;
        Chapter selectedBinding = displayView == null ? null : displayView.bindingInfo;
        if (selectedBinding == null) {
            return;
        }
        if (!selectedBinding.book.isChannelAllowed(5)) {
            showMessage(this.m_context, getString(2131821378));
            return;
        }
        // The flag changes before setAudioStream; the receiver's reconnect path relies on clearing
        // it first so this same-state check lets it through.
        isListening = active;
        setAudioStream(active, selectedBinding);//设置音频流，是否静音

        //UI更新
        runOnUiThread(() -> {
            if (isListening) {
                binding.listenButton.setSelected(true);
                if (topToolbar != null) {
                    topToolbar.selectOption("g_listenIdentifier");
                }
            } else {
                binding.listenButton.setSelected(false);
                if (topToolbar != null) {
                    topToolbar.deselectOption("g_listenIdentifier");
                }
            }
        });
    }

    public final void setTalkEnabled(boolean active) {
        //实时对讲
        if (isTalking == active) {
            return;
        }
        // Without microphone permission a prompt is shown instead. isLaunchingActivity is set so a
        // pause caused by the prompt is not treated as leaving the screen, and
        // SpeakPermissionListener does nothing afterwards, so the user must toggle again.
        if (active && AppUtil.isPermissionDenied(m_context, Manifest.permission.RECORD_AUDIO)) {
            isLaunchingActivity = true;
            showNeedSpeakPermission(new SpeakPermissionListener());
            return;
        }
        Gran_DisplayView displayView = binding.displayManager.curDisplayView;
        Chapter selectedBinding = displayView == null ? null : displayView.bindingInfo;//获取当前显示窗口
        // Only starting talk checks isChannelAllowed(4); stopping is always allowed.
        if (active && !selectedBinding.book.isChannelAllowed(4)) {//判断是否拥有对讲权限
            showMessage(this.m_context, getString(2131821378));
            return;
        }
        isTalking = active;
        // Starting closes the channel "0" audio stream, starts talk on channel 0, sends "start"
        // and opens the remote speak stream. Listening is then switched on; since isTalking is
        // already true, that only calls remoteSpeakNotPlay(false).
        if (active) {
            DevicesManage.getInstance().closeAudioStream(selectedBinding.book.deviceId, "0");
            DevicesManage.getInstance().startTalkByChannel(selectedBinding.book.deviceId, 0);//开始实时对讲
            DevicesManage.getInstance().speak(selectedBinding.book.deviceId, "start");//发送指令
            DevicesManage.getInstance().openRemoteSpeakStream(selectedBinding.book.deviceId, 1, true);
            if (!isListening) {
                setListenEnabled(true);
            }
        } else {

            // Stopping reverses the same steps. If listening stays on, setAudioStream reopens the
            // normal audio stream, because isTalking is now false.
            DevicesManage.getInstance().stopTalkByChannel(selectedBinding.book.deviceId, 0);//停止对讲
            DevicesManage.getInstance().speak(selectedBinding.book.deviceId, "stop");//停止指令
            DevicesManage.getInstance().closeRemoteSpeakStream(selectedBinding.book.deviceId, isListening);//关闭音频流向，结束对讲
            if (isListening) {
                setAudioStream(true, selectedBinding);
            }
        }
        // Both the portrait icon and the landscape toolbar option follow the new state.
        if (isTalking) {//UI更新
            binding.speakAecIcon.setSelected(true);
            if (bottomToolbar != null) {
                bottomToolbar.selectOption("g_speakAECIdentifier");
            }
        } else {
            binding.speakAecIcon.setSelected(false);
            if (bottomToolbar != null) {
                bottomToolbar.deselectOption("g_speakAECIdentifier");
            }
        }
    }


    // #endregion

    // #region device callback
    @Override
    public final void onEvent(String type, String deviceId, JSONObject eventData) {

        // Device events are applied only when they concern the device of the focused tile; events
        // for other devices, or with no focus, are dropped.
        Gran_DisplayView displayView = binding.displayManager.curDisplayView;
        if (displayView == null) {
            return;
        }
        Chapter selectedBinding = displayView.bindingInfo;

        if (selectedBinding == null || deviceId == null || !deviceId.equals(selectedBinding.book.deviceId)) {
            return;
        }
        // IR cut filter results, under either spelling, are sent to the UI thread as a
        // RELOAD_BINDING message carrying the focused channel, which reruns applyBindingInfo.
        if (type.equals("IrCutFilter") || type.equals("IrCutFillter")) {//红外模式

            Message message = new Message();
            message.obj = selectedBinding;
            message.what = RELOAD_BINDING;
            mUIHandler.sendMessage(message);

        } else if (type.equals("PeopleDetect") || type.equals("PeopleDetectV1")) {//人形追踪

            // The people-track button follows the track flag now held in the device's
            // recordSettings.
            if (selectedBinding.book.recordSettings.isTrack()) {
                if (topToolbar != null) {
                    topToolbar.selectOption("g_humanFlowIdentifier");
                }
                binding.humanFlowButton.setSelected(true);
            } else {
                if (topToolbar != null) {
                    topToolbar.deselectOption("g_humanFlowIdentifier");
                }
                binding.humanFlowButton.setSelected(false);
            }
        } else if (type.equals("DeviceIntercomMode")) {
            updateIntercomButtons(selectedBinding.book);
        } else if (type.equals("PowerConfig") || type.equals("_4GCardInfo")) {//更新电池
            // The battery refresh targets the tile for channel 0 of the reporting device and runs
            // on the UI thread.
            DeviceInfo item = DeviceManager.INSTANCE.findDevice(deviceId);
            if (item != null) {//刷新设备电池电量
                runOnUiThread(() -> {
                    binding.displayManager.updateBatteryInfoForIdentify(DeviceInfo.formatKey(deviceId, 0));
                });
            }
        } else if (type.equals("RET_GET_MIRROR_MODE")) {//获图形镜像，获取完后刷新画面左右翻转图标
            // After a mirror read, the button shows the device's eventMode: selected for "center",
            // cleared otherwise.
            if ("center".equals(selectedBinding.book.eventMode)) {
                if (topToolbar != null) {
                    topToolbar.selectOption("g_liveMirrorIdentifier");
                }
                binding.mirrorButton.setSelected(true);
            } else {
                if (topToolbar != null) {
                    topToolbar.deselectOption("g_liveMirrorIdentifier");
                }
                binding.mirrorButton.setSelected(false);
            }
        } else if (type.equals("RET_SET_MIRROR_MODE")) {//设置图形镜像
            // onOptionToggled flips eventMode before sending the request. On failure it is flipped
            // back here, so the next toggle starts from the device's real state; e.g. "center"
            // sent and rejected returns to "disable".
            String result = eventData.optString("result");
            if ("ok".equals(result)) {
                //更新UI
                if ("center".equals(selectedBinding.book.eventMode)) {
                    if (topToolbar != null) {
                        topToolbar.selectOption("g_liveMirrorIdentifier");
                    }
                    binding.mirrorButton.setSelected(true);
                } else {
                    if (topToolbar != null) {
                        topToolbar.deselectOption("g_liveMirrorIdentifier");
                    }
                    binding.mirrorButton.setSelected(false);
                }
                showMessage(m_context, 2131821011);
            } else {
                selectedBinding.book.eventMode = "center".equals(selectedBinding.book.eventMode) ? "disable" : "center";
                showMessage(m_context, 2131821010);
            }
        } else if (type.equals("ResponseStatus")) {
            try {
                // ResponseStatus carries the URL and status code of an earlier request, with "0"
                // meaning success. Only the Basic image settings and the two people-detect URLs
                // are handled, and each closes mDialog; JSON errors are only printed.
                JSONObject capacity = eventData.getJSONObject("capacity");
                String resUrl = capacity.getString("requestURL");
                String stateCode = capacity.getString("statusCode");
                //setBasic ok
                if (resUrl.startsWith("/Images/") && resUrl.endsWith("/Basic")) {
                    mDialog.dismiss();
                    if (stateCode.equals("0")) {
                        showMessage(this.m_context, 2131820849);
                    } else {
                        showMessage(this.m_context, 2131821010);
                    }
                }
                //human detect ok
                else if (resUrl.equals("/Pictures/1/PeopleDetect") || resUrl.equals("/Pictures/1/PeopleDetectV1")) {
                    mDialog.dismiss();
                    if (stateCode.equals("0")) {
                        // On success the button follows the track flag that onOptionToggled wrote
                        // into recordSettings before sending.
                        if (selectedBinding.book.recordSettings.isTrack()) {
                            binding.humanFlowButton.setSelected(true);
                            if (topToolbar != null) {
                                topToolbar.selectOption("g_humanFlowIdentifier");
                            }
                            showMessage(this.m_context, 2131820844);
                        } else {
                            binding.humanFlowButton.setSelected(false);
                            if (topToolbar != null) {
                                topToolbar.deselectOption("g_humanFlowIdentifier");
                            }
                            showMessage(this.m_context, 2131820843);
                        }
                    } else {
                        showMessage(this.m_context, 2131821010);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // #endregion

    // #region biz callback
    @Override
    public final void willReturnBack() {
        // Teardown runs once: the device listener is removed so no more events arrive, recording
        // is stopped, tile previews are snapped, then all streams close. The superclass is called
        // every time.
        if (!isExiting) {
            isExiting = true;
            DeviceManager.INSTANCE.listener = null;

            if (isRecording) {
                setRecordEnabled(false);
            }
            binding.displayManager.snapAllPreviwes();
            setAllStreamsActive(false);

        }
        super.willReturnBack();
    }

    // #endregion

    //#region activity life cycle
    private final static int RELOAD_BINDING = 112;
    /**
     * Message codes for handleMessage; setRecordEnabled(false) sends RECORD_COMPLETE and onEvent
     * sends RELOAD_BINDING with the channel in msg.obj.
     */
    private final static int RECORD_COMPLETE = 111;
    private final static int RECORD_FAILED = 110;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            // The layout is inflated and each required child is looked up in turn with l_2.Q.
            // missingId always holds the id being checked, so a null result at any step falls
            // through the nested ifs to the NullPointerException at the end, which names that
            // resource.
            View view = this.getLayoutInflater().inflate(2131492909, (ViewGroup) null, false);
            int missingId = 2131296378;
            Gran_LinearLayoutButton listenButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296378);
            if (listenButton != null) {
                missingId = 2131296383;
                Gran_LinearLayoutButton mirrorButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296383);
                if (mirrorButton != null) {
                    missingId = 2131296385;
                    ImageButton nextGroupButton = (ImageButton) l_2.Q(view, 2131296385);
                    if (nextGroupButton != null) {
                        missingId = 2131296387;
                        Gran_LinearLayoutButton nightButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296387);
                        if (nightButton != null) {
                            missingId = 2131296406;
                            ImageButton prevGroupButton = (ImageButton) l_2.Q(view, 2131296406);
                            if (prevGroupButton != null) {
                                missingId = 2131296409;
                                Gran_LinearLayoutButton ptzButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296409);
                                if (ptzButton != null) {
                                    missingId = 2131296410;
                                    Gran_LinearLayoutButton recordButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296410);
                                    if (recordButton != null) {
                                        missingId = 2131296425;
                                        Gran_LinearLayoutButton snapButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296425);
                                        if (snapButton != null) {
                                            missingId = 2131296427;
                                            Gran_LinearLayoutButton toggleButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296427);
                                            if (toggleButton != null) {
                                                missingId = 2131296429;
                                                Gran_LinearLayoutButton qualityButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296429);
                                                if (qualityButton != null) {
                                                    missingId = 2131296434;
                                                    Gran_LinearLayoutButton humanFlowButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296434);
                                                    if (humanFlowButton != null) {
                                                        ConstraintLayout rootLayout = (ConstraintLayout) view;
                                                        missingId = 2131296513;
                                                        Gran_DisplayManager displayManager = (Gran_DisplayManager) l_2.Q(view, 2131296513);
                                                        if (displayManager != null) {
                                                            missingId = 2131296614;
                                                            ImageView speakAecIcon = (ImageView) l_2.Q(view, 2131296614);
                                                            if (speakAecIcon != null) {
                                                                missingId = 2131296627;
                                                                ImageView fullscreenButton = (ImageView) l_2.Q(view, 2131296627);
                                                                if (fullscreenButton != null) {
                                                                    missingId = 2131296635;
                                                                    ImageView leftIcon = (ImageView) l_2.Q(view, 2131296635);
                                                                    if (leftIcon != null) {
                                                                        missingId = 2131296644;
                                                                        // These ids are only checked for presence and are
                                                                        // not kept in the binding.
                                                                        if (l_2.Q(view, 2131296644) != null) {
                                                                            missingId = 2131296645;
                                                                            ImageView rightIcon = (ImageView) l_2.Q(view, 2131296645);
                                                                            if (rightIcon != null) {
                                                                                missingId = 2131296647;
                                                                                ImageView speakButton = (ImageView) l_2.Q(view, 2131296647);
                                                                                if (speakButton != null) {
                                                                                    missingId = 2131296648;
                                                                                    ImageView speakAnimView = (ImageView) l_2.Q(view, 2131296648);
                                                                                    if (speakAnimView != null) {
                                                                                        missingId = 2131296666;
                                                                                        if (l_2.Q(view, 2131296666) != null) {
                                                                                            missingId = 2131296691;
                                                                                            if (l_2.Q(view, 2131296691) != null) {
                                                                                                missingId = 2131296694;
                                                                                                if (l_2.Q(view, 2131296694) != null) {
                                                                                                    missingId = 2131296702;
                                                                                                    if (l_2.Q(view, 2131296702) != null) {
                                                                                                        missingId = 2131296791;
                                                                                                        RelativeLayout ptzContainer = (RelativeLayout) l_2.Q(view, 2131296791);
                                                                                                        if (ptzContainer != null) {
                                                                                                            missingId = 2131296832;
                                                                                                            RelativeLayout playbackButton = (RelativeLayout) l_2.Q(view, 2131296832);
                                                                                                            if (playbackButton != null) {
                                                                                                                missingId = 2131296837;
                                                                                                                RelativeLayout settingsButton = (RelativeLayout) l_2.Q(view, 2131296837);
                                                                                                                if (settingsButton != null) {
                                                                                                                    missingId = 2131297041;
                                                                                                                    if (l_2.Q(view, 2131297041) != null) {
                                                                                                                        missingId = 2131297051;
                                                                                                                        if (l_2.Q(view, 2131297051) != null) {
                                                                                                                            missingId = 2131297096;
                                                                                                                            Gran_SplitView splitLayout = (Gran_SplitView) l_2.Q(view, 2131297096);
                                                                                                                            if (splitLayout != null) {
                                                                                                                                // The root ConstraintLayout is passed twice, once as
                                                                                                                                // the binding root and once as rootLayout, which the
                                                                                                                                // toolbars and PTZ pad are added to.
                                                                                                                                this.binding = new LiveViewBinding(rootLayout, listenButton, mirrorButton, nextGroupButton, nightButton, prevGroupButton, ptzButton, recordButton, snapButton, toggleButton, qualityButton, humanFlowButton, rootLayout, displayManager, speakAecIcon, fullscreenButton, leftIcon, rightIcon, speakButton, speakAnimView, ptzContainer, playbackButton, settingsButton, splitLayout);
                                                                                                                                this.setContentView(rootLayout);
                                                                                                                                Gran_BasicApplication.debugMode = false;
                                                                                                                                this.applayCustomActionBar(this.getString(2131821049));
                                                                                                                                this.translucentStatusBar();

                                                                                                                                Intent intent = this.getIntent();
                                                                                                                                // A missing "devid" extra leaves device null, which
                                                                                                                                // switches the page size to the mosaic setting.
                                                                                                                                String deviceId = intent.getStringExtra("devid");
                                                                                                                                if (deviceId != null) {
                                                                                                                                    this.device = DeviceManager.INSTANCE.findDevice(deviceId);
                                                                                                                                }

                                                                                                                                this.isMosaicMode = intent.getBooleanExtra("isMosaicMode", false);
                                                                                                                                // When nothing is stored yet, a default
                                                                                                                                // MosaicSettings is created and saved at once so
                                                                                                                                // later reads find it.
                                                                                                                                String mosaicJson = DeviceStore.getString2(m_context, "g_MosaicModelKey");

                                                                                                                                if (mosaicJson == null) {
                                                                                                                                    mosaicModel = new MosaicSettings();
                                                                                                                                    DeviceStore.setString(m_context, mosaicModel.toJson().toString(), "g_MosaicModelKey");
                                                                                                                                } else {
                                                                                                                                    try {
                                                                                                                                        mosaicModel = new MosaicSettings(new JSONObject(mosaicJson));
                                                                                                                                    } catch (JSONException e) {
                                                                                                                                        e.printStackTrace();
                                                                                                                                    }
                                                                                                                                }

                                                                                                                                // The shared list is emptied and its page index set
                                                                                                                                // to -1 before paginate, so nothing from an earlier
                                                                                                                                // screen carries over.
                                                                                                                                displayLayout.items.clear();
                                                                                                                                displayLayout.pageItems.clear();
                                                                                                                                displayLayout.pageIndex = -1;
                                                                                                                                if (this.device != null) {
                                                                                                                                    displayLayout.updateGroup(this.device);

                                                                                                                                    // The page size rounds the channel count up to the
                                                                                                                                    // next supported layout: 1, 4, 6, 8, 9 or 16; e.g. 5
                                                                                                                                    // channels give 6 and 12 give 16, while 0 or fewer
                                                                                                                                    // give 1.
                                                                                                                                    int channels = device.channelNumber;
                                                                                                                                    if (channels <= 1) {
                                                                                                                                        displayLayout.paginate(1);
                                                                                                                                    } else if (channels <= 4) {
                                                                                                                                        displayLayout.paginate(4);
                                                                                                                                    } else if (channels <= 6) {
                                                                                                                                        displayLayout.paginate(6);
                                                                                                                                    } else if (channels <= 8) {
                                                                                                                                        displayLayout.paginate(8);
                                                                                                                                    } else if (channels <= 9) {
                                                                                                                                        displayLayout.paginate(9);
                                                                                                                                    } else {
                                                                                                                                        displayLayout.paginate(16);
                                                                                                                                    }
                                                                                                                                } else {
                                                                                                                                    // Without a device the page size comes from the
                                                                                                                                    // saved mosaic settings.
                                                                                                                                    displayLayout.paginate(mosaicModel.pageSize);
                                                                                                                                }

                                                                                                                                Gran_ConnectView.g_bEnableAddChannel = true;

                                                                                                                                this.setupSubviews();

                                                                                                                                this.deviceStateReceiver = new DeviceStateReceiver();//设备状态变化
                                                                                                                                IntentFilter deviceIntentFilter = new IntentFilter();
                                                                                                                                deviceIntentFilter.addAction("LuDeviceStateUpdateIntentAction");
                                                                                                                                // From API level O onward the receiver is registered
                                                                                                                                // with RECEIVER_NOT_EXPORTED, so other apps cannot
                                                                                                                                // deliver to it.
                                                                                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                                                                                                    m_context.registerReceiver(this.deviceStateReceiver, deviceIntentFilter, Context.RECEIVER_NOT_EXPORTED);
                                                                                                                                } else {
                                                                                                                                    m_context.registerReceiver(this.deviceStateReceiver, deviceIntentFilter);
                                                                                                                                }

                                                                                                                                // The starting orientation is applied once here, so
                                                                                                                                // the toolbars exist straight away when the activity
                                                                                                                                // opens in landscape.
                                                                                                                                boolean isLandspace = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                                                                                                                                setLandscapeMode(isLandspace);
                                                                                                                                return;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only when a lookup above returned null; getResourceName turns the id into a
            // readable name.
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // A failed recording also clears recordingDevId; the completion case leaves that to
            // the record callback.
            case RECORD_FAILED:
                binding.displayManager.setRecordState(false);
                binding.recordButton.setSelected(false);
                if (bottomToolbar != null) {
                    bottomToolbar.deselectOption("g_recIdentifier");
                }
                recordingDevId = null;
                showMessage(m_context, getString(2131820855));
                break;
            // Posted by setRecordEnabled(false); the record callback clears isRecording
            // separately.
            case RECORD_COMPLETE:
                binding.displayManager.setRecordState(false);
                binding.recordButton.setSelected(false);
                if (bottomToolbar != null) {
                    bottomToolbar.deselectOption("g_recIdentifier");
                }
                showMessage(m_context, getString(2131820856));
                break;
            case RELOAD_BINDING:
                Chapter chapter = (Chapter) msg.obj;
                applyBindingInfo(chapter);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity handles orientation changes itself here, so the same tiles and streams stay
        // alive across rotation.
        setLandscapeMode(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Switches between a portrait layout with action bar and a landscape fullscreen layout with
     * overlay toolbars, then re-anchors the display manager to fit.
     */
    public final void setLandscapeMode(boolean bLandscape) {
        if (!bLandscape) {
            isLandscape = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            hideActionBar(false);
            if (topToolbar != null) topToolbar.setVisibility(View.GONE);
            if (bottomToolbar != null) bottomToolbar.setVisibility(View.GONE);

            // Returning to portrait closes the landscape layout picker if it is open.
            if (splitView != null && splitView.getVisibility() == View.VISIBLE) {
                setMultiScreenEnabled(false);
            }
            binding.fullscreenButton.setVisibility(View.VISIBLE);
        } else {
            isLandscape = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            hideActionBar(true);
            // The toolbars are built only on the first switch to landscape and then reused. Their
            // initial selections are copied from the portrait buttons and the state flags so they
            // match the current session.
            if (topToolbar == null) {
                topToolbar = new PreviewControlView(this.m_context, 0);
                topToolbar.setId(2131296662);
                // -1 is MATCH_PARENT, so the top bar spans the parent width at the given height,
                // with both edges and the top constrained to the parent.
                ConstraintLayout.LayoutParams barLayoutParams = new ConstraintLayout.LayoutParams(-1, (int) getResources().getDimension(2131099896));
                barLayoutParams.topToTop = 2131296463;
                barLayoutParams.startToStart = 2131296463;
                barLayoutParams.endToEnd = 2131296463;
                topToolbar.setLayoutParams(barLayoutParams);
                topToolbar.setInterface(this);
                binding.rootLayout.addView(topToolbar);
                //process buttons
                if (binding.humanFlowButton.isSelected()) {
                    topToolbar.selectOption("g_humanFlowIdentifier");
                } else {
                    topToolbar.deselectOption("g_humanFlowIdentifier");
                }
                if (binding.mirrorButton.isSelected()) {
                    topToolbar.selectOption("g_liveMirrorIdentifier");
                } else {
                    topToolbar.deselectOption("g_liveMirrorIdentifier");
                }
                bottomToolbar = new PreviewControlView(this.m_context, 4);
                bottomToolbar.setId(2131296660);
                if (AppUtil.initialized) {
                    bottomToolbar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                // The side bar has a fixed width and wraps its height, sits below the top bar at
                // the end edge, and gets an end margin.
                ConstraintLayout.LayoutParams vbarParams = new ConstraintLayout.LayoutParams((int) getResources().getDimension(2131099897), -2);
                vbarParams.topToBottom = 2131296662;
                vbarParams.endToEnd = 2131296463;
                vbarParams.bottomToBottom = 2131296463;
                vbarParams.setMarginEnd((int) getResources().getDimension(2131099892));
                bottomToolbar.setLayoutParams(vbarParams);
                bottomToolbar.setInterface(this);
                binding.rootLayout.addView(bottomToolbar);
                // The side bar shows the continuous-talk option only if the portrait AEC icon is
                // currently visible.
                bottomToolbar.setAECSpeak(binding.speakAecIcon.getVisibility() == View.VISIBLE);
                //process buttons
                if (isListening) {
                    topToolbar.selectOption("g_listenIdentifier");
                } else {
                    topToolbar.deselectOption("g_listenIdentifier");
                }
                if (isRecording) {
                    bottomToolbar.selectOption("g_recIdentifier");
                } else {
                    bottomToolbar.deselectOption("g_recIdentifier");
                }
                if (isTalking){
                    bottomToolbar.selectOption("g_speakAECIdentifier");
                }else {
                    bottomToolbar.deselectOption("g_speakAECIdentifier");
                }

                // With a focused channel the toolbar's capability options and quality icon are
                // filled in; otherwise they keep their defaults until applyBindingInfo runs.
                Gran_DisplayView currentView = binding.displayManager.curDisplayView;
                Chapter selectedBinding = currentView == null ? null : currentView.bindingInfo;
                if (selectedBinding != null) {
                    updateDeviceControls(selectedBinding.book);
                    int quality = selectedBinding.book.loadQuality(m_context, selectedBinding.pageIndex);
                    setQualityIcon(quality);
                    topToolbar.setVideoQuality(quality);
                }


            }
            topToolbar.setVisibility(View.VISIBLE);
            bottomToolbar.setVisibility(View.VISIBLE);

            binding.fullscreenButton.setVisibility(View.GONE);
            // The portrait layout picker is hidden and deselected in landscape; the landscape one
            // is opened from the toolbar.
            binding.splitLayout.setVisibility(View.GONE);
            binding.splitLayout.setSelected(false);
        }

        // PTZ is closed on every orientation change; the user reopens it in the new layout.
        setPtzVisible(false);

        // The display manager is re-constrained: landscape pins all four sides to fill the parent,
        // portrait pins top, left and right with a 16:10 height ratio and a top margin from
        // StatusBarUtil.
        ConstraintLayoutUtil cl = new ConstraintLayoutUtil(binding.rootLayout);
        ConstraintLayoutUtil.ConstraintSetEditor editor = cl.getBuilder();
        editor.removeConstraints(2131296513);
        editor.topToTop(2131296513, 2131296463);
        if (isLandscape) {
            editor.bottomToBottom(2131296513, 2131296463);
            editor.leftToLeft(2131296513, 2131296463);
            editor.rightToRight(2131296513, 2131296463);
        } else {
            editor.leftToLeft(2131296513, 2131296463);
            editor.rightToRight(2131296513, 2131296463);
            editor.setLabel(2131296513, "h,16:10");
            editor.setTopMargin(2131296513, StatusBarUtil.getTopOffset(m_context, -1));
        }

        editor.apply();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The screen is kept on only while the activity is visible.
        setKeepScreenOn(true);
    }

    @Override
    public final void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // On first appearance streams start at once when there is no device or the device is
        // connecting; otherwise a dialog is shown and waitingForDevice lets the receiver start
        // them later. Later resumes always call initDevices, which reopens streams only if
        // needInit was set before leaving.
        if (mIsFirstAppear) {
            if (this.device == null) {
                this.initDevices();
            } else if (this.device.isConnecting()) {
                this.initDevices();
            } else {
                mDialog.showMessage(m_context, null);
                waitingForDevice = true;
            }
        } else {
            this.initDevices();
        }
        if (mIsFirstAppear) {
            mIsFirstAppear = false;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.info(TAG, "onpause.....");
        // A pause caused by a deliberate launch only clears the flag; any other pause tears the
        // screen down.
        if (isLaunchingActivity) {
            isLaunchingActivity = false;
        } else {
            this.willReturnBack();
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Any exception from unregisterReceiver is ignored so destroy always reaches the
            // superclass.
            this.m_context.unregisterReceiver(this.deviceStateReceiver);//关闭设备状态变化广播
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    //#endregion
    // #region ui state
    public final void updateIntercomButtons(DeviceInfo device) {
        // AEC-capable devices in intercom mode 0 get the tap icon for continuous talk; every other
        // case, including a null device, gets the hold-to-talk button.
        if (device != null && device.supportsAec() && device.eventStore.getIntercomMode() == 0) {
            binding.speakButton.setVisibility(View.GONE);//强制对讲
            binding.speakAecIcon.setVisibility(View.VISIBLE);//实时对讲
            if (bottomToolbar != null) {
                bottomToolbar.setAECSpeak(true);
            }
        } else {
            binding.speakButton.setVisibility(View.VISIBLE);
            binding.speakAecIcon.setVisibility(View.GONE);
            if (bottomToolbar != null) {
                bottomToolbar.setAECSpeak(false);
            }
        }
    }
    // #endregion

    // #region ui actions
    @Override
    public void onClick(View view) {
        // Dispatches portrait buttons by view id, the same ids looked up in onCreate. Most cases
        // forward to onOptionToggled with the button's current selected state, so portrait and
        // landscape share one handler.
        switch (view.getId()) {

            case 2131296385:
                willShowNextDisplayGroup(true);
                break;
            case 2131296406:
                willShowNextDisplayGroup(false);
                break;

            case 2131296378:
                // Listen and record pass their flags rather than button state, so the value
                // matches the session even if the button is out of step.
                onOptionToggled("g_listenIdentifier", isListening);
                break;
            case 2131296410:
                onOptionToggled("g_recIdentifier", isRecording);
                break;
            case 2131296429:
                showQualityDialog();
                break;
            case 2131296425:
                // Snapshot has no on/off state, so false is passed.
                onOptionToggled("g_snapIdentifier", false);
                break;
            case 2131296409:
                onOptionToggled("g_ptzIdentifier", binding.ptzButton.isSelected());
                break;
            case 2131296383: {
                onOptionToggled("g_liveMirrorIdentifier", binding.mirrorButton.isSelected());
                break;
            }
            // The layout picker toggle is handled here directly, so it skips onOptionToggled's
            // debounce and checks; the fullscreen button is hidden while the picker shows.
            case 2131296427:
                if (binding.toggleButton.isSelected()) {
                    binding.toggleButton.setSelected(false);
                    binding.splitLayout.setVisibility(View.GONE);
                    binding.fullscreenButton.setVisibility(View.VISIBLE);
                } else {
                    binding.toggleButton.setSelected(true);
                    binding.splitLayout.setVisibility(View.VISIBLE);
                    binding.fullscreenButton.setVisibility(View.GONE);
                }
                break;
            case 2131296837:
                openDeviceSettings();
                break;
            // Playback needs a focused, bound channel that passes isChannelAllowed(2) and no
            // recording. Streams close and needInit is set so they reopen when this screen
            // resumes.
            case 2131296832: {
                Gran_DisplayView currentView = binding.displayManager.curDisplayView;
                if (currentView == null) {
                    break;
                }
                Chapter selectedBinding = currentView.bindingInfo;
                if (selectedBinding == null) {
                    break;
                }

                if (!selectedBinding.book.isChannelAllowed(2)) {
                    showMessage(this.m_context, this.getString(2131821378));
                    break;
                }
                if (isRecording) {
                    showMessage(this.m_context, getString(2131820886));
                    break;
                }

                needInit = true;
                setAllStreamsActive(false);
                isLaunchingActivity = true;
                Bundle bundle = new Bundle();
                bundle.putString("devid", selectedBinding.book.deviceId);
                bundle.putInt("channel", selectedBinding.pageIndex);
                AppUtil.startActivity(Gran_LiveViewActivity.this, Gran_RulerPlaybackActivity.class, bundle);
                break;
            }


            // Fullscreen only requests sensor landscape; the layout changes later in
            // onConfigurationChanged.
            case 2131296627:
                setPtzVisible(false);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;

            case 2131296387:
                onOptionToggled("g_nightIdentifier", binding.nightButton.isSelected());
                break;
            case 2131296434:
                onOptionToggled("g_humanFlowIdentifier", binding.humanFlowButton.isSelected());
                break;
            case 2131296614:
                onOptionToggled("g_speakAECIdentifier", binding.speakAecIcon.isSelected());
                break;
            default:
                break;
        }
    }

    /**
     * Central handler for portrait buttons and toolbar options. value is the option's current
     * state, so on/off cases pass !value to flip it.
     */
    @Override
    public final void onOptionToggled(String uniqueID, boolean value) {
        // Toggles within 1000 ms of the last accepted one are dropped; e.g. taps at 0 ms and 800
        // ms run only the first, while a tap at 1200 ms runs again.
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return;
        }
        lastClickTime = now;
        // Exit-fullscreen must work without a focused tile, so it alone skips the no-selection
        // message; with no bound channel it simply returns to portrait.
        if (binding.displayManager.curDisplayView == null && !uniqueID.equals("g_exiFullscrenIdentifier")) {
            showMessage(this.m_context, getString(2131820864));
            return;
        }
        Gran_DisplayView currentView = binding.displayManager.curDisplayView;
        Chapter selectedBinding = currentView == null ? null : currentView.bindingInfo;
        if (selectedBinding == null) {
            if (uniqueID.equals("g_exiFullscrenIdentifier")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return;
        }

        // Device state 4 blocks every option for the focused device.
        int state = DeviceStateManager.INSTANCE.getState(selectedBinding.book.deviceId);
        if (state == 4) {
            return;
        }

        // While recording, listen, quality, date, download and setting toggles are refused with a
        // message; other options still run.
        if (isRecording && (uniqueID.equals("g_listenIdentifier") || uniqueID.equals("g_qualityIdentifier") || uniqueID.equals("g_dateIdentifier") || uniqueID.equals("g_downloadIdentifier") || uniqueID.equals("g_settingIdentifier"))) {
            showMessage(this.m_context, getString(2131820886));
            return;
        }

        switch (uniqueID) {
            case "g_qualityIdentifier":
                showQualityDialog();
                break;
            case "g_ptzIdentifier":
                setPtzVisible(!value);
                break;
            case "g_humanFlowIdentifier": {
                DeviceInfo camera = selectedBinding.book;
                MotionDetectConfig2 config = camera.recordSettings;
                // With people detection enabled, the opposite of the current track flag is passed
                // to l_2.D0 with config.json, and recordSettings.toXml() is sent by PUT on the
                // path the device supports. When disabled, the settings are only read again.
                if (config.isEnabled()) {
                    boolean track = !config.isTrack();
                    l_2.D0(config.json, "Track", track ? "true" : "false");
                    String xml = camera.recordSettings.toXml();
                    if (camera.supportsHumanSensitivity()) {
                        String cmd = v0_2.b("PUT /Pictures/1/PeopleDetectV1\r\n\r\n", xml);
                        DevicesManage.getInstance().cmd902(camera.deviceId, cmd, "");
                    } else {
                        String cmd = v0_2.b("PUT /Pictures/1/PeopleDetect\r\n\r\n", xml);
                        DevicesManage.getInstance().cmd902(camera.deviceId, cmd, "");
                    }
                } else {
                    if (camera.supportsHumanSensitivity()) {
                        String cmd = "GET /Pictures/1/PeopleDetectV1 HTTP/1.1";
                        DevicesManage.getInstance().cmd902(camera.deviceId, cmd, "");
                    } else {
                        String cmd = "GET /Pictures/1/PeopleDetect HTTP/1.1";
                        DevicesManage.getInstance().cmd902(camera.deviceId, cmd, "");
                    }
                }
            }
            break;
            case "g_multiScreenIdentifier":
                setMultiScreenEnabled(!value);
                break;
            case "g_exiFullscrenIdentifier":
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "g_speakAECIdentifier":
                setTalkEnabled(!value);
                break;
            case "g_liveMirrorIdentifier": {
                // eventMode is flipped locally before the request is sent; onEvent flips it back
                // if the device reports failure.
                String eventMode = selectedBinding.book.eventMode.equals("center") ? "disable" : "center";
                selectedBinding.book.eventMode = eventMode;
                DevicesManage.getInstance().setMirrorMode(selectedBinding.book.deviceId, v0_2.c(new StringBuilder(), selectedBinding.pageIndex, ""), eventMode);
            }
            break;
            case "g_nightIdentifier": {
                // Night mode opens a list of the device's alarm mode names with the current one
                // preselected; IrCutFilterSelector receives the choice.
                Gran_DisplayView anchor = binding.displayManager.curDisplayView;
                if (anchor == null) break;
                Chapter nightBinding = anchor.bindingInfo;
                if (nightBinding == null) break;
                List<String> options = nightBinding.book.alarmModeStore.getModeDisplayNames();
                String selection = nightBinding.book.alarmModeStore.getModeDisplayName();
                new ListDialog(m_context, options, selection, new IrCutFilterSelector(nightBinding, options));
            }
            break;
            case "g_snapIdentifier": {
                // The snapshot comes from the tile's current bitmap. The name pattern includes
                // milliseconds, so two snaps in one second get different names. The file goes
                // under the root directory, not the cache, and is recorded as a MediaItem of type
                // 0; no bitmap shows an error.
                Chapter snapBinding = binding.displayManager.curDisplayView.bindingInfo;
                String outputFile = FileUtil.joinPath(FileUtil.rootDir, String.format(
                        Locale.ENGLISH, "%s*MOV_%s_CH%02d_%s.jpg", snapBinding.book.deviceId,
                        l_2.y0(new Date(System.currentTimeMillis()), "yyyyMMdd_HHmmss.SSS"),
                        snapBinding.pageIndex, snapBinding.book.alias
                ));
                String identifier = DeviceInfo.formatKey(snapBinding.book.deviceId, snapBinding.pageIndex);
                Bitmap bitmap = binding.displayManager.getBitmap(identifier);
                if (bitmap != null) {
                    FileUtil.saveJpeg(bitmap, outputFile);
                    MediaItem item = new MediaItem(outputFile, snapBinding.book.deviceId, 0, null);
                    LocalFileDbHelper.getInstance(m_context).insertLocalFile(item);
                    showMessage(this.m_context, getString(2131820889));
                } else {
                    showMessage(this.m_context, getString(2131821010));
                }
            }
            break;
            case "g_listenIdentifier":
                setListenEnabled(!value);
                break;
            case "g_recIdentifier":
                setRecordEnabled(!value);
                break;
            case "g_settingIdentifier":
                openDeviceSettings();
                break;
            default:
                break;
        }
    }
    // #endregion


    @Override
    public final boolean enableSelectDisplayView(Gran_DisplayView view) {

        // Focus may not move to another tile while recording or talking, so the running session
        // stays tied to its channel; reselecting the current tile is allowed.
        if (isRecording) {
            if (binding.displayManager.curDisplayView != view) {
                showMessage(this.m_context, getString(2131820886));
                return false;
            }
        }
        if (isTalking) {
            if (binding.displayManager.curDisplayView != view) {
                showMessage(this.m_context, getString(2131820890));
                return false;
            }
        }

        return true;
    }

    @Override
    public final void focusOnDisplayView(Gran_DisplayView view) {
        // Unbound tiles and devices in state 4 leave the current controls unchanged.
        if (view == null) return;
        Chapter chapter = view.bindingInfo;
        if (chapter == null) return;
        new StringBuilder("did focus on display ").append(chapter.getLabel());

        int state = DeviceStateManager.INSTANCE.getState(chapter.book.deviceId);
        if (state == 4) {
            return;
        }

        applyBindingInfo(chapter);
    }

    @Override
    public final void singleTapOnDisplayView(Gran_DisplayView view) {
        // In landscape a tap first closes the layout picker if it is open; otherwise it shows or
        // hides both toolbars together. Portrait taps do nothing.
        if (isLandscape) {//横屏
            if (splitView != null && splitView.getVisibility() == View.VISIBLE) {//多屏显示，关闭
                setMultiScreenEnabled(false);
                return;
            }

            if (topToolbar.getVisibility() == View.VISIBLE) {//关闭操作栏
                topToolbar.setVisibility(View.GONE);
                bottomToolbar.setVisibility(View.GONE);
            } else {//显示操作栏
                topToolbar.setVisibility(View.VISIBLE);
                bottomToolbar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void doubleTapOnDisplayView(Gran_DisplayView view) {

    }

    @Override
    public final void addChannelForDisplayView(Gran_DisplayView view, int index) {

        // Adding a channel is refused while recording or talking, matching the focus rule in
        // enableSelectDisplayView.
        if (isRecording) {
            showMessage(this.m_context, getString(2131820886));
            return;
        }

        if (isTalking) {
            showMessage(this.m_context, getString(2131820890));
            return;
        }

        // Labels of channels already listed are collected so they are not offered again.
        ArrayList<String> channels = new ArrayList<>();
        for (Chapter chapter : PagedChannelList.instance.items) {
            channels.add(chapter.getLabel());
        }
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        // Only connecting devices are offered. Each channel shows as alias(CHnn) with a one-based
        // number and is stored as deviceId_index with a zero-based index; e.g. index 2 of device
        // abc shows Alias(CH03) and stores abc_2.
        for (DeviceInfo device : DeviceManager.INSTANCE.getDeviceList()) {
            if (!device.isConnecting()) {
                continue;
            }

            for (int index2 = 0; index2 < device.channelNumber; index2++) {
                String label = String.format(Locale.ENGLISH, "%s(CH%02d)", device.alias, (index2 + 1));
                if (!channels.contains(label)) {
                    labels.add(label);
                    values.add(String.format(Locale.ENGLISH, "%s_%d", device.deviceId, index2));
                }
            }
        }
        // With nothing left to add, a message is shown and no dialog opens.
        if (labels.isEmpty()) {
            showMessage(this.m_context, 2131820715);
            return;
        }
        // Computed before the dialog, so the new channel's sortOrder reflects the page shown when
        // the tile was tapped.
        int baseIndex = displayLayout.pageIndex * displayLayout.pageSize + index;
        new ListDialog(m_context, labels, null, new ListDialog.ItemSelectedCallback() {
            @Override
            public final void onItemSelected(int position) {
                String item = values.get(position);
                // The stored value is split back into device id and zero-based channel.
                String[] common = item.split("_");
                String deviceId = common[0];
                int pageIndex = Integer.parseInt(common[1]);
                DeviceInfo selectedDevice = DeviceManager.INSTANCE.findDevice(deviceId);
                // The chosen channel is appended to the shared list, bound to the tapped tile,
                // started, saved to the mosaic settings and queried for status.
                Chapter chapter = new Chapter(selectedDevice, pageIndex);
                displayLayout.items.add(chapter);
                displayLayout.pageItems.add(chapter);
                chapter.sortOrder = baseIndex;
                displayLayout.dump();
                binding.displayManager.bindDevice(chapter, view);
                setVideoStream(true, chapter);
                saveMosaicModel();
                requestDeviceStatus(selectedDevice);
            }
        });
    }


    // #region device manage - device reciever

    @Override
    public final void onMove(boolean actionDown, int move) {
        // Direction codes 1, 2, 8 and 4 map to left, right, up and down, and any other code sends
        // nothing. Press sends "start" and release "stop", at the g_ptz_speed_key speed (default
        // 5).
        Chapter selectedBinding = binding.displayManager.curDisplayView.bindingInfo;

        String appendix = null;
        if (move == 1) {
            appendix = "left";
        } else if (move == 2) {
            appendix = "right";
        } else if (move == 8) {
            appendix = "up";
        } else if (move == 4) {
            appendix = "down";
        }

        if (appendix != null) {
            String phase = actionDown ? "start" : "stop";
            new StringBuilder().append(phase).append(" ptz direct ").append(appendix);
            int speed = DeviceStore.getIntPref(m_context, "g_ptz_speed_key", 5);
            DevicesManage.getInstance().ptzNormal(selectedBinding.book.deviceId, v0_2.c(new StringBuilder(), selectedBinding.pageIndex, ""), appendix, "" + speed, "0", phase);
        }

    }

    @Override
    public final void onPressChanged(boolean down) {

        // Hold-to-talk handler. With no focused tile only the press shows a message, so a release
        // does not repeat it.
        Gran_DisplayView displayView = binding.displayManager.curDisplayView;
        if (displayView == null) {
            if (down) {
                showMessage(this.m_context, getString(2131820864));
            }
            return;
        }
        Chapter selectedBinding = displayView.bindingInfo;
        if (selectedBinding == null) {
            return;
        }

        if (down) {
            // A press needs isChannelAllowed(4), microphone permission and a device state other
            // than 4; any failed check returns before talking starts.
            if (!selectedBinding.book.isChannelAllowed(4)) {
                showMessage(this.m_context, getString(2131821378));
                return;
            }
            if (AppUtil.isPermissionDenied(m_context, Manifest.permission.RECORD_AUDIO)) {
                isLaunchingActivity = true;
                showNeedSpeakPermission(new EmptyPermissionListener());
                return;
            }
            int state = DeviceStateManager.INSTANCE.getState(selectedBinding.book.deviceId);
            if (state == 4) {
                return;
            }

            // While listening, decoding of the device's audio pauses for the hold and resumes on
            // release.
            if (isListening) {
                setAudioDecode(selectedBinding.book.deviceId, false);
            }
            // Recorder devices use a one-based talk channel; e.g. pageIndex 0 becomes 1 for a
            // recorder and stays 0 otherwise. The release path applies the same shift.
            int pageIndex = selectedBinding.pageIndex;
            if (selectedBinding.book.isRecorder()) {
                pageIndex += 1;
            }
            DevicesManage.getInstance().startTalkByChannel(selectedBinding.book.deviceId, pageIndex);
            DevicesManage.getInstance().openRemoteSpeakStream(selectedBinding.book.deviceId, 0, false);
            DevicesManage.getInstance().speak(selectedBinding.book.deviceId, "start");

            binding.speakAnimView.setVisibility(View.VISIBLE);
            speakAnimation.start();

        } else {

            // For an AEC-capable device in intercom mode 0, release toggles continuous talk
            // through setTalkEnabled instead of the hold-to-talk teardown below.
            if (selectedBinding.book.supportsAec() && selectedBinding.book.eventStore.getIntercomMode() == 0) {
                setTalkEnabled(!isTalking);
            } else {
                int pageIndex = selectedBinding.pageIndex;
                if (selectedBinding.book.isRecorder()) {
                    pageIndex += 1;
                }
                DevicesManage.getInstance().speak(selectedBinding.book.deviceId, "stop");
                DevicesManage.getInstance().stopTalkByChannel(selectedBinding.book.deviceId, pageIndex);
                DevicesManage.getInstance().closeRemoteSpeakStream(selectedBinding.book.deviceId, false);

                binding.speakAnimView.setVisibility(View.GONE);
                speakAnimation.stop();
                if (isListening) {
                    setAudioDecode(selectedBinding.book.deviceId, true);
                }
            }

        }
    }

    // #endregion


    // #region biz actions

    /**
     * @param upOrDown true:next page false: prev page
     */
    @Override
    public final void willShowNextDisplayGroup(boolean upOrDown) {

        // Paging is refused while recording or talking, since it would close the active channel's
        // streams.
        if (isRecording) {
            showMessage(this.m_context, getString(2131820886));
            return;
        }

        if (isTalking) {
            showMessage(this.m_context, getString(2131820890));
            return;
        }

        // Does nothing past the last page or before the first.
        if ((upOrDown && !displayLayout.hasNextPage()) || (!upOrDown && displayLayout.pageIndex <= 0)) {
            return;
        }

        // Paging closes all streams, moves pageIndex by one, rebinds the tiles to getPage() and
        // reopens streams for the new page.
        if (upOrDown) {
            setAllStreamsActive(false);
            displayLayout.pageIndex++;
            binding.displayManager.bindingDevices(displayLayout.getPage());
            setAllStreamsActive(true);
        } else {
            setAllStreamsActive(false);
            displayLayout.pageIndex--;
            binding.displayManager.bindingDevices(displayLayout.getPage());
            setAllStreamsActive(true);
        }

    }

    @Override
    public final void willChange2LayoutType(int multi) {

        // lastDevice is set only when the current layout already has one tile, and is used only
        // when the new layout also has one tile.
        Gran_DisplayView focusedView = binding.displayManager.curDisplayView;
        Chapter lastDevice = displayLayout.pageSize == 1 && focusedView != null ? focusedView.bindingInfo : null;
        displayLayout.paginate(multi);
        // For a single tile, the focused channel is passed to selectItem on the shared list before
        // the tiles are rebound.
        if (multi == 1) {
            Chapter current = focusedView == null ? null : focusedView.bindingInfo;
            if (current != null) {
                displayLayout.selectItem(current);
            }
        }
        binding.splitLayout.setSplit(multi);
        if (splitView != null) {
            splitView.setSplit(multi);
        }
        if (multi == 1) {
            setAllStreamsActive(false);
            binding.displayManager.changeLayout(multi);
            binding.displayManager.bindingDevices(displayLayout.pageItems, lastDevice);
            setAllStreamsActive(true);
        } else {
            // Going to several tiles saves quality 1 for each channel on the page first;
            // setVideoStream reads it back, so the streams reopen at that quality.
            for (Chapter chapter : displayLayout.pageItems) {
                chapter.book.saveQuality(m_context, 1, chapter.pageIndex);
            }
            setAllStreamsActive(false);
            binding.displayManager.changeLayout(multi);
            // Old bindings are cleared before binding the new page, so no tile keeps a channel
            // from the previous layout.
            binding.displayManager.clearAllBindingInfo();
            binding.displayManager.bindingDevices(displayLayout.pageItems, null);
            setAllStreamsActive(true);
        }
    }

    /**
     * Shows or hides the landscape layout picker and marks its toolbar option. topToolbar is used
     * without a null check; both callers run only when it exists.
     */
    public final void setMultiScreenEnabled(boolean enabled) {

        // 取消选中多窗口按钮状态
        if (!enabled) {
            topToolbar.deselectOption("g_multiScreenIdentifier");
            if (splitView != null) {
                splitView.setVisibility(View.GONE);
            }
        } else {
            topToolbar.selectOption("g_multiScreenIdentifier");
            if (splitView == null) {
                splitView = new Gran_SplitView(this.m_context);
                splitView.setId(2131296661);
                if (AppUtil.initialized) {
                    splitView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                }
                // The picker wraps its height, sits below the top bar and just before the side
                // bar, with an end margin.
                ConstraintLayout.LayoutParams barLayoutParams2 = new ConstraintLayout.LayoutParams((int) getResources().getDimension(2131099899), -2);
                barLayoutParams2.topToBottom = 2131296662;
                barLayoutParams2.endToStart = 2131296660;
                barLayoutParams2.setMarginEnd((int) getResources().getDimension(2131099873));
                splitView.setLayoutParams(barLayoutParams2);
                splitView.setInterface(this);
                binding.rootLayout.addView(splitView);
            }
            splitView.setSplit(displayLayout.pageSize);
            splitView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * 功能是控制云台控制和 PTZ（Pan-Tilt-Zoom）操作的可见性和响应
     */
    public final void setPtzVisible(boolean visible) {
        // Hiding always clears the button, the display manager's PTZ mode and the container, and
        // hides the landscape pad if it was created.
        if (!visible) {//不可见
            hidePtzControls();//隐藏控制器
            binding.displayManager.setEnablePTZ(false);
            if (ptzControlView != null) {
                ptzControlView.setVisibility(View.GONE);
            }
        } else {
            // Showing reads curDisplayView without a null check. A bound channel must pass
            // isChannelAllowed(3), and the layout picker is closed first so both do not show
            // together.
            Chapter selectedBinding = this.binding.displayManager.curDisplayView.bindingInfo;
            if (selectedBinding != null && !selectedBinding.book.isChannelAllowed(3)) {
                showMessage(this.m_context, getString(2131821378));
                return;
            }

            if (splitView != null && splitView.getVisibility() == View.VISIBLE) {
                setMultiScreenEnabled(false);
            }
            if (topToolbar != null) {
                topToolbar.selectOption("g_ptzIdentifier");
            }

            // The on-screen pad is added only in landscape, at the bottom start corner with equal
            // bottom and start margins.
            if (isLandscape) {
                if (ptzControlView == null) {
                    ptzControlView = new Gran_PTZControlView(this.m_context);
                    ptzControlView.setId(2131296658);
                    if (AppUtil.initialized) {
                        ptzControlView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    }
                    ConstraintLayout.LayoutParams ptzCTLParams = new ConstraintLayout.LayoutParams((int) getResources().getDimension(2131099861), (int) getResources().getDimension(2131099861));
                    ptzCTLParams.bottomToBottom = 2131296463;
                    ptzCTLParams.startToStart = 2131296463;
                    ptzCTLParams.setMargins(0, 0, 0, (int) getResources().getDimension(2131099887));
                    ptzCTLParams.setMarginStart((int) getResources().getDimension(2131099887));
                    ptzControlView.setLayoutParams(ptzCTLParams);
                    ptzControlView.setInterface(this);
                    binding.rootLayout.addView(ptzControlView);
                }
                ptzControlView.setVisibility(View.VISIBLE);
            }

            // The panel is created once with the focused channel and later only re-pointed, so PTZ
            // commands follow focus changes.
            if (ptzView == null) {
                ptzView = new PtzControlPanel(this.m_context, this.binding.displayManager.curDisplayView.bindingInfo);
                this.binding.ptzContainer.addView(ptzView);
                ptzView.setInterface(this);
            } else {
                ptzView.setBindingInfo(this.binding.displayManager.curDisplayView.bindingInfo);
            }
            binding.ptzContainer.setVisibility(View.VISIBLE);
            binding.displayManager.setEnablePTZ(true);

        }
    }

    /**
     * Unlike setPtzVisible(false), this leaves the landscape pad as it is.
     */
    public final void hidePtzControls() {
        binding.ptzButton.setSelected(false);
        if (this.topToolbar != null) {
            this.topToolbar.deselectOption("g_ptzIdentifier");
        }

        this.binding.displayManager.setEnablePTZ(false);
        this.binding.ptzContainer.setVisibility(View.GONE);

    }

    @Override
    public final void digitZoomValueChanged(float value) {
        // Zoom changes from the display reach the panel only once it has been created.
        if (ptzView != null) {//设置
            ptzView.setDigitZoomValue(value);
        }
    }

    // #endregion

    public final class DeviceStateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // requireNonNull throws for an intent with no action.
            String action = intent.getAction();
            switch (Objects.requireNonNull(action)) {
                case "LuDeviceStateUpdateIntentAction":

                    String deviceId = intent.getStringExtra("devid");
                    DeviceInfo device = DeviceManager.INSTANCE.findDevice(deviceId);
                    if (device == null) {
                        return;
                    }
                    // The normal path runs unless this is the screen's own device while still
                    // waiting for it to connect; that case goes to the else branch below.
                    if (!Gran_LiveViewActivity.this.waitingForDevice || Gran_LiveViewActivity.this.device == null || !deviceId.equals(Gran_LiveViewActivity.this.device.deviceId)) {
                        Gran_LiveViewActivity.this.binding.displayManager.updatePlayStateForCamera(device, -1);
                        int newState = DeviceStateManager.INSTANCE.getState(deviceId);

                        // State 3: if any of the device's channel tiles is stopped, status is
                        // requested again and every bound channel of the device is reopened with
                        // its stored quality.
                        if (newState == 3) {
                            boolean connecting = false;
                            for (int index = 0; index < device.channelNumber; ++index) {
                                String identifier = DeviceInfo.formatKey(device.deviceId, index);
                                if (Gran_LiveViewActivity.this.binding.displayManager.isStopedForIdentify(identifier)) {
                                    connecting = true;
                                    break;
                                }
                            }
                            if (connecting) {
                                Gran_LiveViewActivity.this.requestDeviceStatus(device);

                                for (int index = 0; index < device.channelNumber; ++index) {
                                    String identifier = DeviceInfo.formatKey(device.deviceId, index);
                                    Chapter chapter = Gran_LiveViewActivity.this.binding.displayManager.bindInfoForIdentify(identifier);
                                    if (chapter != null) {
                                        int quality = chapter.book.loadQuality(Gran_LiveViewActivity.this.m_context, chapter.pageIndex);
                                        Gran_LiveViewActivity.this.binding.displayManager.playWithIdentify(identifier);
                                        DevicesManage.getInstance().openVideoStream(chapter.book.deviceId, v0_2.c(new StringBuilder(), chapter.pageIndex, ""), "" + quality, null);
                                        // To resume audio on the focused channel, isListening is
                                        // cleared first so setListenEnabled's same-state check
                                        // does not skip it.
                                        if (Gran_LiveViewActivity.this.isListening && DeviceStore.isListening(Gran_LiveViewActivity.this.m_context)) {
                                            if (Gran_LiveViewActivity.this.binding.displayManager.curDisplayView.bindingInfo == chapter) {
                                                Gran_LiveViewActivity.this.isListening = false;
                                                Gran_LiveViewActivity.this.setListenEnabled(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (newState == 2){

                            // State 2: if any channel of the device is playing, each bound channel
                            // is closed and stopped. Listening on the focused one is switched off
                            // but isListening is set back to true, so the state 3 path above can
                            // resume it; talk on it is ended.
                            boolean offline = false;
                            for (int index = 0; index < device.channelNumber; ++index) {
                                String identifier = DeviceInfo.formatKey(device.deviceId, index);
                                if (Gran_LiveViewActivity.this.binding.displayManager.isPlayingForIdentify(identifier)) {
                                    offline = true;
                                    break;
                                }
                            }
                            if (offline) {
                                for (int index = 0; index < device.channelNumber; ++index) {
                                    String identifier = DeviceInfo.formatKey(device.deviceId, index);
                                    Chapter chapter = Gran_LiveViewActivity.this.binding.displayManager.bindInfoForIdentify(identifier);
                                    if (chapter != null) {
                                        if (Gran_LiveViewActivity.this.isListening && Gran_LiveViewActivity.this.binding.displayManager.curDisplayView.bindingInfo == chapter) {
                                            Gran_LiveViewActivity.this.setListenEnabled(false);
                                            Gran_LiveViewActivity.this.isListening = true;
                                            if (Gran_LiveViewActivity.this.topToolbar != null) {
                                                Gran_LiveViewActivity.this.topToolbar.selectOption("g_listenIdentifier");
                                            }
                                        }
                                        if (isTalking && Gran_LiveViewActivity.this.binding.displayManager.curDisplayView.bindingInfo == chapter) {
                                            setTalkEnabled(false);
                                        }
                                        DevicesManage.getInstance().closeVideoStream(chapter.book.deviceId, "" + chapter.pageIndex);
                                        Gran_LiveViewActivity.this.binding.displayManager.stopWithIdentify(identifier, 2);
                                    }
                                }
                            }

                        }
                    } else if (Gran_LiveViewActivity.this.waitingForDevice) {
                        // While waiting, state 2 is ignored. Once the device reports connecting,
                        // the wait ends, the dialog closes (errors ignored) and initDevices starts
                        // the streams.
                        int state = DeviceStateManager.INSTANCE.getState(deviceId);
                        if (state == 2) {
                            return;
                        }

                        if (Gran_LiveViewActivity.this.device != null && Gran_LiveViewActivity.this.device.isConnecting()) {
                            Gran_LiveViewActivity.this.waitingForDevice = false;

                            try {
                                Gran_LiveViewActivity.this.mDialog.dismiss();
                            } catch (Exception ignored) {
                            }

                            Gran_LiveViewActivity.this.initDevices();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    // #region - app callback
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1 for request 110, from the settings screen, removes every channel of the
        // returned device from the list and its tiles; channelNum defaults to 1, so only channel 0
        // is checked when it is absent.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == 1 && data != null) {
            String deviceId = data.getStringExtra("devid");
            int channelNum = data.getIntExtra("channelNum", 1);
            ArrayList<Chapter> binings = new ArrayList<>();
            for (int index = 0; index < channelNum; ++index) {
                String identifier = DeviceInfo.formatKey(deviceId, index);
                Chapter chapter = binding.displayManager.bindInfoForIdentify(identifier);
                if (chapter != null) {
                    displayLayout.items.remove(chapter);
                    displayLayout.pageItems.remove(chapter);
                    binings.add(chapter);
                }
            }
            binding.displayManager.clearBindingInfo(binings);
            // In mosaic mode the settings object is updated in memory with the remaining tiles.
            if (isMosaicMode) {
                Map<Integer, Chapter> bindings = binding.displayManager.allBindingDict();
                mosaicModel.pageSize = displayLayout.pageSize;
                mosaicModel.setDevices(bindings);
            }
            // With no device groups left, the screen tears down through willReturnBack.
            if (displayLayout.getGroups().size() == 0) {
                this.willReturnBack();
            }
        }
    }

    // #endregion

    @Override
    public final void onDayLoaded(String day) {

    }

    /**
     * This and the neighbouring playback, ruler, touch and exclusive-view callbacks have empty
     * bodies; live view ignores those events.
     */
    @Override
    public final void onMonthLoaded(String month) {

    }

    @Override
    public final void onScrollDirection(boolean begin) {

    }

    @Override
    public final void onScrollStart() {

    }

    @Override
    public final void onScrollEnd(int center) {

    }

    @Override
    public final void updatePlaybackTimestamp(long timestamp, int type) {

    }

    @Override
    public final void onTouchInfo(Gran_DisplayView view, int move, float distance_x, float distance_y) {

    }


    @Override
    public final void didEnterExlusive(boolean exlusive, Gran_DisplayView view) {

    }

    /**
     * Only qualities 6, 1 and 5 have icons, the same three values showQualityDialog offers; the
     * one resource is passed for all three icon states.
     */
    public final void setQualityIcon(int quality) {
        HashMap<Integer, Integer> mapping = new HashMap<>();
        mapping.put(6, 2131624074);
        mapping.put(1, 2131624075);
        mapping.put(5, 2131624076);
        binding.qualityButton.setIconRes(mapping.get(quality), mapping.get(quality), mapping.get(quality));
    }

    public final void showQualityDialog() {

        Gran_DisplayView currentView = binding.displayManager.curDisplayView;
        if (currentView == null) {
            return;
        }
        final Chapter selectedBinding = currentView.bindingInfo;
        if (selectedBinding == null) {
            return;
        }
        // Labels and values are parallel lists, so label i selects value i from 5, 1, 6. A stored
        // quality outside them preselects index 1, value 1.
        List<String> labels = Arrays.asList(getString(2131821030), getString(2131821029), getString(2131821028));
        List<Integer> values = Arrays.asList(5, 1, 6);
        int quality = selectedBinding.book.loadQuality(m_context, selectedBinding.pageIndex);
        int found = values.contains(quality) ? values.indexOf(quality) : 1;
        new ListDialog(m_context, labels, labels.get(found), new ListDialog.ItemSelectedCallback() {
            @Override
            public final void onItemSelected(int index) {
                // The choice updates both icons, saves the quality for this channel and sends it
                // to the device; the stream itself is not reopened.
                int quality = values.get(index);
                setQualityIcon(quality);
                if (topToolbar != null) {
                    topToolbar.setVideoQuality(quality);
                }
                selectedBinding.book.saveQuality(Gran_LiveViewActivity.this.m_context, quality, selectedBinding.pageIndex);
                new StringBuilder("channel ").append(selectedBinding.getLabel()).append(" quality ").append(quality);
                DevicesManage.getInstance().setDeviceImageQuality(selectedBinding.book.deviceId, selectedBinding.pageIndex, "" + quality);
            }
        });

    }

    public final void openDeviceSettings() {
        // Needs a focused, bound channel and no recording. Streams close and needInit is set
        // before leaving so they reopen on return.
        Gran_DisplayView currentView = binding.displayManager.curDisplayView;
        Chapter selectedBinding = currentView == null ? null : currentView.bindingInfo;
        if (selectedBinding == null) {
            return;
        }

        if (isRecording) {
            showMessage(this.m_context, getString(2131820886));
            return;
        }

        needInit = true;
        setAllStreamsActive(false);
        isLaunchingActivity = true;
        // Without isChannelAllowed(7) only the info screen opens; otherwise the settings screen
        // opens for result 110, handled in onActivityResult.
        if (!selectedBinding.book.isChannelAllowed(7)) {
            Bundle bundle = new Bundle();
            bundle.putString("devid", selectedBinding.book.deviceId);
            AppUtil.startActivity(m_context, Gran_DeviceInfoActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("devid", selectedBinding.book.deviceId);
            AppUtil.startActivityForResult(Gran_LiveViewActivity.this, Gran_DeviceSettingActivity.class, bundle, 110);
        }
    }

}
