/*
 * Shows the settings list for one device, found by the "devid" extra, and sends each tapped row to
 * another screen, an input dialog or the firmware upgrade dialog. onCreate looks up the device,
 * setupSubviews fills the title and icon maps and attaches the adapter, and buildItemList picks
 * the rows from the device type and its function list. onStart registers a broadcast receiver and
 * makes this activity the DeviceManager listener; on the first start it sends device queries with
 * cmd902, whose replies come back through onEvent. During an upgrade, device.nameTag holds the
 * passport that ties replies to this upgrade. The lock object guards it and upgradeDialog, and
 * message 113 polls download status once a second while the passport is set.
 */
package com.zaltatia.ipc.Activity.Setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.dialog.IndexClickListener;
import app.dialog.InputDialog;
import app.dialog.UpgradeDialog;
import app.holder.CardHolder;
import app.holder.LabelHolder;
import app.holder.SelectableHolder;
import app.settings.callbacks.DeviceFieldInputListener;
import app.settings.callbacks.DeviceNameInputListener;
import app.settings.callbacks.DeviceRebootClickListener;
import app.settings.callbacks.DeviceResetClickListener;
import app.settings.callbacks.DeviceSettingDismissListener;
import app.settings.callbacks.FirmwareUpgradeCallback;
import app.solver.ListLayoutBinding;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Login.Gran_ModifyUserPwdActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AIAudioAlarmActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_AlarmInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanAlarmInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Alarm.Gran_HumanTrackActivity;
import com.zaltatia.ipc.Activity.Setting.Channel.Gran_ChannelListActivity;
import com.zaltatia.ipc.Activity.Setting.Network.Gran_WiredActivity;
import com.zaltatia.ipc.Activity.Setting.Network.Gran_WirelessActivity;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_DiscInfoActivity;
import com.zaltatia.ipc.Activity.Setting.RecordInfo.Gran_RecordInfoV2Activity;
import com.zaltatia.ipc.Activity.Setting.Sleep.Gran_SleepControlActivity;
import com.zaltatia.ipc.Activity.ShareDevice.Gran_ShareDeviceActivity;
import com.zaltatia.ipc.Activity.ShareDevice.Gran_SharedFromDetailActivity;

import logging.Logger;

import detection.config.MotionSettings;

import settings.SettingItem;
import settings.SettingsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the adapter's listener, which builds and fills the row holders, and as the
 * DeviceManager result listener, which receives onEvent. onStart sets
 * DeviceManager.instance.listener to this, and willReturnBack sets it back to null.
 */
public class Gran_DeviceSettingActivity extends BaseActivity implements SettingsAdapter.SettingsAdapterListener,  DeviceManager.ResultListener {
    /**
     * Registered in onStart for the remote reboot result and device state update actions, and
     * unregistered in onStop. Any other action only has each extra read as a string, with read
     * failures ignored and nothing changed.
     */
    public final class DeviceEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.welteren.gcd10000.RET_REMOTE_REBOOT":
                    // Reboot results carry the device id in "DID" and the outcome in "result";
                    // replies for other devices fall through without touching any dialog.
                    String dev_id = intent.getStringExtra("DID");
                    String result = intent.getStringExtra("result");
                    if (dev_id.equals(device.deviceId)) {
                        if (result.equals("ok")) {
                            // On "ok" the disconnect and the non-cancelable notice wait 2000 ms.
                            // The notice's button calls willReturnBack, so the user leaves this
                            // screen once the device has gone offline to reboot.
                            mUIHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceManager.instance.disconnectDevice2(device.deviceId);
                                    AppUtil.showNonCancelableDialog(m_context, getString(R.string.g_message_string), getString(R.string.g_reboot_device_s), new IndexClickListener() {
                                        @Override
                                        public void didClickedIndex(int index) {
                                            willReturnBack();
                                        }
                                    });
                                    // mDialog, inherited from BaseActivity, is dismissed in both
                                    // outcomes: here after the delay, and right away on failure
                                    // below.
                                    mDialog.dismiss();
                                }
                            }, 2000L);
                        } else {
                            // Any result other than "ok" shows the failure message at once, with
                            // no delay and no disconnect.
                            showMessage(m_context, R.string.g_failed_string);
                            mDialog.dismiss();
                        }
                    }

                    break;
                case "LuDeviceStateUpdateIntentAction": {
                    String devid = intent.getStringExtra("devid");
                    // State updates for other devices are skipped before the lock is taken.
                    if (!devid.equals(device.deviceId)) break;

                    // Takes the same lock as handleMessage and onEvent, because all three read and
                    // clear device.nameTag and change upgradeDialog.
                    synchronized (lock) {
                        // When the device reports online state 2 while an upgrade passport is
                        // still set and the dialog exists, the passport is cleared and the dialog
                        // moves to state 6. Clearing nameTag also ends the 113 poll, because
                        // handleMessage re-posts itself only while nameTag is non-null.
                        if (device.getOnlineState() == 2) {
                            if (device.nameTag != null) {
                                if (upgradeDialog != null) {
                                    device.nameTag = null;
                                    upgradeDialog.setState(6, -1);
                                }
                            }
                        }
                    }
                    break;
                }
                default: {
                    // Each extra is read as a string and the value is dropped; a failing read is
                    // caught and ignored.
                    for (String key : intent.getExtras().keySet()) {
                        try {
                            intent.getExtras().getString(key);
                        } catch (Exception ex) {
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rows in display order, split rows included. Positions in this list are the adapter positions
     * used by createViewHolder, bindViewHolder and the click handler, so it must only change
     * inside buildItemList.
     */
    public ArrayList<SettingItem> items;
    public SettingsAdapter adapter;
    /**
     * Row titles keyed by cell key, filled in setupSubviews; a key without an entry binds a null
     * title.
     */
    public HashMap<String, String> titles;
    /**
     * Drawable ids keyed by cell key. Type-34 rows hide the icon when their key is missing here.
     * Type-40 rows unbox the value directly, so every type-40 key needs an entry; the only one
     * built is g_uid_cell, which has one.
     */
    public HashMap<String, Integer> icons;

    /**
     * Set once in onCreate from DeviceManager.findDevice. Every later method dereferences it
     * without a null check.
     */
    public DeviceInfo device;
    public DeviceEventReceiver deviceReceiver;
    public ListLayoutBinding binding;

    /**
     * Created when the version row is tapped and a firmware update exists. onEvent and the
     * receiver then drive its state and progress bar.
     */
    public UpgradeDialog upgradeDialog;
    /**
     * Shared monitor for the upgrade passport (device.nameTag) and upgradeDialog, used by the
     * receiver, handleMessage and onEvent.
     */
    public Object lock;

    public Gran_DeviceSettingActivity() {
        this.items = new ArrayList<>();
        this.adapter = null;
        this.deviceReceiver = null;
        this.titles = new HashMap<>();
        this.icons = new HashMap<>();
        this.device = null;
        this.upgradeDialog = null;

        // Created in the constructor, so every synchronized block has a non-null monitor before
        // any callback can arrive. adapter stays null until setupSubviews.
        this.lock = new Object();
    }

    /**
     * Cell type 37 builds a label holder, 34 a selectable row and 40 a card. Any other type, such
     * as the 17 split cells, gets null, and bindViewHolder skips null holders.
     */
    @Override
    public Object createViewHolder(int index, View convertView) {
        SettingItem item = items.get(index);
        if (item.type == 37) {
            return new LabelHolder(m_context, convertView, item.style);
        }
        if (item.type == 34) {
            // Selectable and card rows are forced to standard_cell_height. Label rows keep the
            // height of the view they were inflated with.
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.standard_cell_height)));
            return new SelectableHolder(m_context, convertView, item.style);
        }
        if (item.type == 40) {
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, m_context.getResources().getDimensionPixelSize(R.dimen.standard_cell_height)));
            return new CardHolder(m_context, convertView, item.style);
        }
        return null;
    }

    @Override
    public void bindViewHolder(int index, Object convertHolder) {
        // Split rows (type 17) get a null holder from createViewHolder and are left as inflated.
        if (convertHolder == null) return;
        SettingItem item = items.get(index);
        if (item == null) return;
        if (item.type == 37) {
            LabelHolder holder = (LabelHolder) convertHolder;
            // For label rows, item.tag must hold a String, since it is cast directly.
            holder.labelView.setText((String) item.tag);
        } else if (item.type == 40) {
            // The card row shows the device id as its subtitle. Its icon lookup is unboxed with no
            // containsKey check.
            CardHolder holder = (CardHolder) convertHolder;
            // default.
            holder.subtitleView.setText(device.deviceId);
            // title
            holder.titleView.setText(titles.get(item.key));
            // theme.
            holder.applyTheme(m_context, item.style);
            // icon.
            holder.iconView.setImageResource(icons.get(item.key));
        } else if (item.type == 34) {
            // The subtitle is reset to "" and the badge hidden before the per-key switch, so a
            // recycled holder keeps no subtitle or badge from another row. Keys not named in the
            // switch keep an empty subtitle.
            SelectableHolder holder = (SelectableHolder) convertHolder;
            // default.
            holder.subtitleView.setText("");
            // title
            holder.titleView.setText(titles.get(item.key));
            // theme.
            holder.applyTheme(m_context, item.style);
            // icon.
            if (icons.containsKey(item.key)) {
                holder.iconView.setImageResource(icons.get(item.key));
                holder.iconView.setVisibility(View.VISIBLE);
            } else
                holder.iconView.setVisibility(View.GONE);

            holder.setBadgeVisible(false);
            switch (item.key) {
                case "g_alias_cell":
                    holder.subtitleView.setText(device.alias);
                    break;
                case "g_username_cell":
                    holder.subtitleView.setText(device.username);
                    break;
                case "g_uid_cell":
                    holder.subtitleView.setText(device.deviceId);
                    break;
                case "g_user_pwd_cell":
                    // The password row always shows six asterisks, whatever the real password
                    // length, and never reads a stored value.
                    holder.subtitleView.setText("******");
                    break;
                case "g_device_version_cell":
                    // Shows the "version" entry of device.deviceInfo. A badge appears when
                    // ptzController reports a firmware update, so the row is redrawn after the
                    // firmware list reply updates ptzController.extra.
                    holder.subtitleView.setText((CharSequence) device.deviceInfo.get("version"));
                    if (device.ptzController.hasFirmwareUpdate()) holder.setBadgeVisible(true);
                    break;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 113 is the download status poll. While a passport is set, it queries
        // CloudUpgradeDownloadStatus with that passport and posts itself again after 1000 ms.
        // Clearing nameTag, or removeMessages(113), ends the chain.
        switch (msg.what) {
            case 113: {
                synchronized (lock) {
                    if (device.nameTag != null) {
                        DevicesManage devm = DevicesManage.getInstance();
                        String cmd = "GET /System/CloudUpgradeDownloadStatus?Passport=" + device.nameTag;
                        devm.cmd902(device.deviceId, cmd, "");
                        mUIHandler.sendEmptyMessageDelayed(113, 1000);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onEvent(String id, String devid, JSONObject capacity) {
        // Results for other devices are ignored. The remaining branches dispatch on the event id,
        // and a reply is handled only when it matches an upgrade still in progress.
        if (!devid.equals(device.deviceId)) return;

        if (id.equals("FirmwareList")) {
            adapter.notifyDataSetChanged();
        } else if (id.equals("DeviceInfo")) {
            // A new DeviceInfo reply can change the function list and model flags, so the whole
            // row list is rebuilt, not just redrawn.
            buildItemList();
        } else if (id.equals("Status")) {
            try {
                // Status events carry a "capacity" object with Passport and Status, and TotalSize
                // and SentSize for progress. A passport that does not match the current nameTag is
                // ignored, so replies from an ended upgrade cannot move the dialog.
                JSONObject json = capacity.getJSONObject("capacity");
                String passport = json.getString("Passport");
                synchronized (lock) {
                    if (device.nameTag != null && passport.equals(device.nameTag)) {
                        int status = json.getInt("Status");
                        // Status 3 is acted on only while the dialog is in state 2, the state set
                        // when the download start was acknowledged. It then stops the poll, clears
                        // the passport and moves the dialog to state 4 with no error code.
                        if (status == 3) {
                            if (upgradeDialog.state == 2) {
                                mUIHandler.removeMessages(113);
                                device.nameTag = null;
                                upgradeDialog.setState(4, -1);
                            }
                        } else {
                            // Other statuses update the progress bar. For example, TotalSize
                            // 2000000 with SentSize 500000 fills it to a quarter. The bar is
                            // skipped when no dialog exists.
                            int size = json.getInt("TotalSize");
                            int progress = json.getInt("SentSize");
                            if (upgradeDialog != null) {
                                upgradeDialog.progressBar.setMax(size);
                                upgradeDialog.progressBar.setProgress(progress);
                            }
                            // Status 2 stops the poll and asks DeviceManager to start the upgrade
                            // with the passport. nameTag stays set, so the
                            // CloudUpgradeStartUpgrade reply below still passes its null check.
                            if (status == 2) {
                                mUIHandler.removeMessages(113);
                                DeviceManager.instance.startCloudUpgrade(device.deviceId, device.nameTag);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed reply is only printed. Upgrade state, poll and dialog stay as they
                // were.
                e.printStackTrace();
            }
        } else if (id.equals("ResponseStatus")) {
            if (capacity == null)
                return;

            try {
                // ResponseStatus replies name the request by "requestURL" and report "statusCode"
                // as a string; "0" is treated as success in each branch below.
                JSONObject json = capacity.getJSONObject("capacity");
                String uri = json.getString("requestURL");
                String code = json.getString("statusCode");
                synchronized (lock) {
                    // Download start: on "0" the dialog goes to state 2 and the poll restarts at
                    // once. removeMessages comes first so that only one 113 chain runs. Any other
                    // code ends the upgrade and passes the parsed code to state 4; for example
                    // "12" shows error 12.
                    if (uri.equals("/System/CloudUpgradeDownloadStart")) {
                        if (device.nameTag == null)
                            return;
                        if (code.equals("0")) {
                            upgradeDialog.setState(2, -1);
                            mUIHandler.removeMessages(113);
                            mUIHandler.sendEmptyMessage(113);
                        } else {
                            mUIHandler.removeMessages(113);
                            device.nameTag = null;
                            int error = Integer.parseInt(code);
                            upgradeDialog.setState(4, error);
                        }
                    } else if (uri.equals("/System/CloudUpgradeStartUpgrade")) {
                        if (device.nameTag == null)
                            return;
                        // A successful start moves the dialog to state 3 and clears the passport,
                        // which also stops any 113 message still queued. A non-zero code leaves
                        // both unchanged.
                        if (code.equals("0")) {
                            upgradeDialog.setState(3, -1);
                            device.nameTag = null;
                        }
                    } else if (uri.equals("/System/CloudUpgradeFirmwareList")) {
                        // The firmware list reply is stored on ptzController. The version cell
                        // badge comes from hasFirmwareUpdate(), and the upgrade dialog reads the
                        // "Firmware" object from extra, so the list is redrawn.
                        device.ptzController.extra = json;
                        // A firmware list reply also cancels any pending status poll.
                        mUIHandler.removeMessages(113);
                        adapter.notifyDataSetChanged();
                    } else if (uri.equals("/System/CloudUpgradeServerInfo")) {
                        // The server info reply is the second step of the chain begun in onStart:
                        // PUT server info, then this reply, then the firmware list request, whose
                        // reply is stored above.
                        DevicesManage devm = DevicesManage.getInstance();
                        String cmd = "GET /System/CloudUpgradeFirmwareList";
                        devm.cmd902(device.deviceId, cmd, "");
                    } else if (uri.equals("/System/CloudUpgradeDownloadStatus")) {
                        // Nothing to do for download status responses.
                    } else if (uri.equals("/System/CloudUpgradeDownloadTerminate")) {
                        if (device.nameTag == null) {
                            return;
                        }
                        // Terminate moves the dialog to state 5 and clears the passport, which
                        // ends the poll at its next tick. Without a passport the reply is ignored.
                        upgradeDialog.setState(5, -1);
                        device.nameTag = null;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void buildItemList() {
        // Locked on items, and every row is rebuilt from scratch. Rows go into three groups
        // (account, camera configuration and device information) that are assembled in a fixed
        // order at the end.
        synchronized (items) {
            items.clear();

            ArrayList<SettingItem> camera_confg = new ArrayList<>();
            ArrayList<SettingItem> device_info = new ArrayList<>();
            ArrayList<SettingItem> account_info = new ArrayList<>();
            // Recorders get a fixed set of rows with no function-list checks, and never get
            // network, alarm or sleep rows.
            if (device.isRecorder()) {
                account_info.add(new SettingItem(34, "g_alias_cell", 3002));
                account_info.add(new SettingItem(34, "g_username_cell", 3001));
                account_info.add(new SettingItem(34, "g_user_pwd_cell", 3001));
                account_info.add(new SettingItem(40, "g_uid_cell", 3001));
                account_info.add(new SettingItem(34, "g_share_device_cell", 3003));

                device_info.add(new SettingItem(34, "g_device_version_cell", 3002));
                device_info.add(new SettingItem(34, "g_devinfo_cell", 3001));
                device_info.add(new SettingItem(34, "g_system_cell", 3001));
                device_info.add(new SettingItem(34, "g_time_cell", 3001));

                camera_confg.add(new SettingItem(34, "g_modify_pwd_cell", 3002));
                camera_confg.add(new SettingItem(34, "g_channel_list_cell", 3003));
            } else {
                // Special models get a reboot row in place of the system row, no username or
                // password rows, and a call parameter row in place of the video and audio rows.
                if (device.isSpecialModel()) {
                    device_info.add(new SettingItem(34, "g_device_version_cell", 3002));
                    device_info.add(new SettingItem(34, "g_devinfo_cell", 3001));
                    device_info.add(new SettingItem(34, "g_reboot_cell", 3001));
                    device_info.add(new SettingItem(34, "g_time_cell", 3001));
                } else {
                    device_info.add(new SettingItem(34, "g_device_version_cell", 3002));
                    device_info.add(new SettingItem(34, "g_devinfo_cell", 3001));
                    device_info.add(new SettingItem(34, "g_system_cell", 3001));
                    device_info.add(new SettingItem(34, "g_time_cell", 3001));
                }

                camera_confg.add(new SettingItem(34, "g_modify_pwd_cell", 3002));
                if (device.isSpecialModel()) {
                    account_info.add(new SettingItem(34, "g_alias_cell", 3002));
                    account_info.add(new SettingItem(40, "g_uid_cell", 3001));
                    account_info.add(new SettingItem(34, "g_share_device_cell", 3003));

                    camera_confg.add(new SettingItem(34, "g_call_param_cell", 3002));
                } else {
                    account_info.add(new SettingItem(34, "g_alias_cell", 3002));
                    account_info.add(new SettingItem(34, "g_username_cell", 3001));
                    account_info.add(new SettingItem(34, "g_user_pwd_cell", 3001));
                    account_info.add(new SettingItem(40, "g_uid_cell", 3001));
                    account_info.add(new SettingItem(34, "g_share_device_cell", 3003));
                    camera_confg.add(new SettingItem(34, "g_video_param_cell", 3002));
                    camera_confg.add(new SettingItem(34, "g_audio_param_cell", 3002));
                }

                // Each function-list row is guarded by functionList != null, so a device with no
                // function list gets none of these rows.
                if (device.functionList != null && l_2.n0(device.functionList, "FunctionList.AppUI.CCTVIPCConfigV1", false)) {
                    camera_confg.add(new SettingItem(34, "g_image_basic_cell", 3002));
                }
                // With polygon region support the human alarm row is used. Otherwise the plain
                // alarm row needs the Motion flag and a device that has no nickname and is not an
                // NVR.
                if (device.functionList != null && l_2.n0(device.functionList, "FunctionList.DetectRegion.PolygonRegion.Support", false)) {
                    camera_confg.add(new SettingItem(34, "g_human_alarm_cell", 3001));
                } else {
                    if (device.functionList != null && l_2.n0(device.functionList, "FunctionListAboutChannel.ChannelList.Channel.Motion", true)) {
                        if (!device.hasNickname && !device.isNvr())
                            camera_confg.add(new SettingItem(34, "g_alarm_cell", 3001));
                    }
                }

                if (!device.isSpecialModel()) {
                    camera_confg.add(new SettingItem(34, "g_alarm_voice_cell", 3001));
                }

                if (device.functionList != null && l_2.n0(device.functionList, "FunctionListAboutChannel.ChannelList.Channel.SmartEvent.PeopleTrack", false))
                    camera_confg.add(new SettingItem(34, "g_people_track_cell", 3001));

                camera_confg.add(new SettingItem(34, "g_osd_cell", 3001));
                camera_confg.add(new SettingItem(34, "g_infrared_cell", 3001));
                // The sleep control row needs awake schedule support and no 4G support.
                if (device.supportsAwakeSchedule() && !device.supports4G())
                    camera_confg.add(new SettingItem(34, "g_sleep_control_cell", 3001));

                // The recording plan row appears if either of the two RecordPlanV2 keys qualifies.
                if (device.functionList != null && (l_2.n0(device.functionList, "FunctionList.RecordPlanV2.Support", false) || l_2.n0(device.functionList, "FunctionList.RecordPlanV2", false))) {
                    camera_confg.add(new SettingItem(34, "g_record_v2_cell", 3001));
                }

                if (!device.hasNickname && !device.isNvr())
                    camera_confg.add(new SettingItem(34, "g_sdcard_cell", 3001));
                if (device.functionList != null && l_2.n0(device.functionList, "FunctionList.WiredNetwork", true))
                    camera_confg.add(new SettingItem(34, "g_wired_cell", 3001));
                if (device.functionList != null && l_2.n0(device.functionList, "FunctionList.WIFI", false))
                    if (!device.hasNickname && !device.isNvr())
                        camera_confg.add(new SettingItem(34, "g_wireless_cell", 3001));
                // The same CCTVIPCConfigV1 key that adds the image row to the camera group also
                // adds the PTZ row to the device information group.
                if (device.functionList != null && l_2.n0(device.functionList, "FunctionList.AppUI.CCTVIPCConfigV1", false)) {
                    device_info.add(new SettingItem(34, "g_ptz_config_cell", 3001));
                }
            }

            // Final order: split, account, split, camera, split, device information, split,
            // unbound, split. Example: a non-recorder, non-special device with no function list,
            // no nickname, not an NVR and no awake schedule has 5 account, 7 camera and 4 device
            // rows. Add the unbound row and 5 splits, and that makes 22 items.
            items.add(new SettingItem(17, "g_general_split_cell", 3003));
            autoAddItemList(account_info, items);
            items.add(new SettingItem(17, "g_general_split_cell", 3003));
            autoAddItemList(camera_confg, items);
            items.add(new SettingItem(17, "g_general_split_cell", 3003));
            autoAddItemList(device_info, items);
            items.add(new SettingItem(17, "g_general_split_cell", 3003));
            items.add(new SettingItem(34, "g_unbound_cell", 3004));
            items.add(new SettingItem(17, "g_general_split_cell", 3003));

            // Needs the adapter created by setupSubviews. onCreate calls this again after
            // setupSubviews has already built the list; each run clears items first, so the result
            // is the same.
            adapter.setItems(items);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 110 is used by the system, wired and wireless screens. A result code of 1 from
        // any of them closes this screen as well.
        if (requestCode == 110 && resultCode == 1) {
            willReturnBack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        applayCustomActionBar(getString(R.string.g_device_setting_string));
        translucentStatusBar();

        Intent intent = getIntent();
        String devid = intent.getStringExtra("devid");
        DeviceManager devm = DeviceManager.instance;
        // Looks the device up by the "devid" extra. The setup calls that follow dereference
        // device, so it must be found here.
        device = devm.findDevice(devid);

        setupSubviews();
        buildItemList();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers only when no receiver exists; onStop nulls it, so each start registers a fresh
        // one. On SDK 26 and up the not-exported flag is passed, which keeps broadcasts from other
        // apps out.
        if (deviceReceiver == null) {
            deviceReceiver = new DeviceEventReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.welteren.gcd10000.RET_REMOTE_REBOOT");
            filter.addAction("LuDeviceStateUpdateIntentAction");
            if (Build.VERSION.SDK_INT >= 26) {
                m_context.registerReceiver(deviceReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                m_context.registerReceiver(deviceReceiver, filter);
            }
        }
        DeviceManager devm = DeviceManager.instance;
        // DeviceManager holds a single listener, so assigning it here replaces whatever screen
        // received onEvent before.
        devm.listener = this;

        // The device queries run only on the first appearance, not each time the screen returns
        // from a child screen.
        if (mIsFirstAppear) {
            mIsFirstAppear = false;

            // Non-recorders are asked for AI capabilities. Recorders that are NVR or HVR are asked
            // for their front device list and its status.
            if (!device.isRecorder()) {
                DevicesManage devm2 = DevicesManage.getInstance();
                devm2.cmd902(device.deviceId, "GET /System/AICap", "");
            } else if (device.isNvr() || device.isHvr()) {
                DevicesManage devm2 = DevicesManage.getInstance();
                devm2.cmd902(device.deviceId, "GET /System/FrontConnectDevicetList", "");
                devm2.cmd902(device.deviceId, "GET /System/FrontConnectDeviceStatusList", "");
            }
            DevicesManage devm2 = DevicesManage.getInstance();
            devm2.cmd902(device.deviceId, "GET /System/DeviceInfo", "");
            // upgrade mechanism.
            String detail = devm.registry.pendingMessage;
            Logger.log(TAG, "upgradeServerInfo is " + detail);
            // When the registry has server info pending, it is PUT as the request body after a
            // blank line, and its reply triggers the firmware list request in onEvent. Otherwise
            // the firmware list is requested straight away.
            if (detail != null) {
                String fmt = "PUT /System/CloudUpgradeServerInfo\r\n\r\n" + detail;
                devm2.cmd902(device.deviceId, fmt, "");
            } else {
                String fmt = "GET /System/CloudUpgradeFirmwareList";
                devm2.cmd902(device.deviceId, fmt, "");
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that is not registered throws; the exception is swallowed and
        // the field is nulled either way.
        try {
            m_context.unregisterReceiver(deviceReceiver);
        } catch (Exception ex) {

        }
        deviceReceiver = null;
    }

    @Override
    public void setupSubviews() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The header is pushed down by the status bar offset because translucentStatusBar lets
        // content draw under the status bar.
        params.setMargins(0, StatusBarUtil.getTopOffset(m_context, 0), 0, 0);
        ((LinearLayout) binding.headerLayout).setLayoutParams(params);

        adapter = new SettingsAdapter(m_context);
        // The listener is set before the adapter is attached, so createViewHolder and bindViewHolder
        // are available for the first layout pass.
        adapter.listener = this;
        ((ListView) binding.listView).setAdapter(adapter);
        ((ListView) binding.listView).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> p1, View p2, int p3, long p4) {
                // The click position indexes items directly. This holds because split rows are
                // real entries and no list headers are added.
                SettingItem item = items.get(p3);

                switch (item.key) {
                    case "g_alias_cell": {
                        // The name dialog is prefilled with the current alias; the entered value
                        // goes to DeviceNameInputListener.
                        InputDialog dialog = new InputDialog.Builder(m_context)
                                .show(device.alias, getString(R.string.g_device_name_s), new DeviceNameInputListener(Gran_DeviceSettingActivity.this));
                        dialog.show();
                        break;
                    }
                    case "g_user_pwd_cell": {
                        InputDialog dialog = new InputDialog.Builder(m_context)
                                .show("", getString(R.string.g_input_device_user_password_s), new DeviceFieldInputListener(Gran_DeviceSettingActivity.this));
                        dialog.show();
                        break;
                    }
                    // The audio parameter and call parameter rows open the same screen.
                    case "g_audio_param_cell":
                    case "g_call_param_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_AudioParamActivity.class, bundle);
                        break;
                    }
                    case "g_video_param_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_VideoParamActivity.class, bundle);
                        break;
                    }
                    case "g_modify_pwd_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        // isModifyUserPwd is false here, the flag Gran_ModifyUserPwdActivity is
                        // given for this row.
                        bundle.putBoolean("isModifyUserPwd", false);
                        AppUtil.startActivity(m_context, Gran_ModifyUserPwdActivity.class, bundle);
                        break;
                    }
                    case "g_system_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivityForResult(Gran_DeviceSettingActivity.this, Gran_SystemSettingActivity.class, bundle, 110);
                        break;
                    }
                    case "g_human_alarm_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_HumanAlarmInfoActivity.class, bundle);
                        break;
                    }
                    case "g_people_track_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_HumanTrackActivity.class, bundle);
                        break;
                    }
                    case "g_alarm_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_AlarmInfoActivity.class, bundle);
                        break;
                    }
                    case "g_reboot_cell": {
                        // After confirmation the reply for this device arrives as the
                        // RET_REMOTE_REBOOT broadcast handled in DeviceEventReceiver.
                        AppUtil.showDialog(m_context, getString(R.string.g_message_string), getString(R.string.g_reboot_device_q),
                                new DeviceRebootClickListener(Gran_DeviceSettingActivity.this));
                        break;
                    }
                    case "g_devinfo_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_DeviceInfoActivity.class, bundle);
                        break;
                    }
                    case "g_device_version_cell": {
                        // The Firmware object is taken from the firmware list reply stored in
                        // ptzController.extra; if that is missing, sub stays null and is passed on
                        // as null. The dialog is kept in upgradeDialog so that onEvent and the
                        // receiver can update it.
                        if (device.ptzController.hasFirmwareUpdate()) {
                            JSONObject sub = null;
                            MotionSettings mton = device.ptzController;
                            if (mton.extra != null && ((JSONObject) mton.extra).has("Firmware")) {
                                sub = l_2.a0((JSONObject) mton.extra, "Firmware");
                            }
                            upgradeDialog = new UpgradeDialog.Builder(m_context)
                                    .build(sub, false, new FirmwareUpgradeCallback(Gran_DeviceSettingActivity.this, sub));
                            upgradeDialog.show();
                            upgradeDialog.setOnDismissListener(new DeviceSettingDismissListener(Gran_DeviceSettingActivity.this));
                        } else {
                            showMessage(m_context, R.string.g_no_update_string);
                        }
                        break;
                    }
                    case "g_time_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_TimeSettingActivity.class, bundle);
                        break;
                    }
                    case "g_unbound_cell": {
                        // Builds "<reset text> <alias>(<id>)" followed by a full-width question
                        // mark. For example, alias Door and id X1 give "<reset text> Door(X1)？".
                        // Locale.ENGLISH keeps the formatting independent of the device locale.
                        String message = String.format(Locale.ENGLISH,
                                "%s %s(%s)\uff1f", getString(R.string.g_reset_device_s), device.alias, device.deviceId);
                        AppUtil.showDialog(Gran_DeviceSettingActivity.this.m_context,
                                getString(R.string.g_message_string),message,
                                new DeviceResetClickListener(Gran_DeviceSettingActivity.this));
                        break;
                    }
                    case "g_sdcard_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_DiscInfoActivity.class, bundle);
                        break;
                    }
                    case "g_share_device_cell": {
                        // Devices with a nickname open the shared-from detail screen when a custom
                        // host is set, and the share screen otherwise. Devices without a nickname
                        // open the QR code screen without isSaveMode.
                        if (device.hasNickname) {
                            if(device.hasCustomHost()){
                                Bundle bundle = new Bundle();
                                bundle.putString("devid", device.deviceId);
                                bundle.putBoolean("isFromSetting",true);
                                AppUtil.startActivity(m_context, Gran_SharedFromDetailActivity.class, bundle);
                            }else{
                                Bundle bundle = new Bundle();
                                bundle.putString("devid", device.deviceId);
                                AppUtil.startActivity(m_context, Gran_ShareDeviceActivity.class, bundle);
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("devid", device.deviceId);
                            AppUtil.startActivity(m_context, Gran_ShareQRCodeActivity.class, bundle);
                        }
                        break;
                    }
                    case "g_sleep_control_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_SleepControlActivity.class, bundle);
                        break;
                    }
                    case "g_osd_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_OSDInfoActivity.class, bundle);
                        break;
                    }
                    case "g_infrared_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_IRCutInfoActivity.class, bundle);
                        break;
                    }
                    case "g_wired_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivityForResult(Gran_DeviceSettingActivity.this, Gran_WiredActivity.class, bundle, 110);
                        break;
                    }
                    case "g_wireless_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivityForResult(Gran_DeviceSettingActivity.this, Gran_WirelessActivity.class, bundle, 110);
                        break;
                    }
                    case "g_uid_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        // isSaveMode is what sets this QR code launch apart from the share row's
                        // launch of the same screen.
                        bundle.putBoolean("isSaveMode", true);
                        AppUtil.startActivity(m_context, Gran_ShareQRCodeActivity.class, bundle);
                        break;
                    }
                    case "g_channel_list_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_ChannelListActivity.class, bundle);
                        break;
                    }
                    case "g_ptz_config_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_PTZConfigActivity.class, bundle);
                        break;
                    }
                    case "g_alarm_voice_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        // Both static fields on the alarm audio screen are cleared before it
                        // starts.
                        Gran_AIAudioAlarmActivity.audioAlarmDevice = null;
                        Gran_AIAudioAlarmActivity.configActivity = null;
                        AppUtil.startActivity(m_context, Gran_AIAudioAlarmActivity.class, bundle);
                        break;
                    }
                    case "g_image_basic_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_ImageBasicActivity.class, bundle);
                        break;
                    }
                    case "g_record_v2_cell": {
                        Bundle bundle = new Bundle();
                        bundle.putString("devid", device.deviceId);
                        AppUtil.startActivity(m_context, Gran_RecordInfoV2Activity.class, bundle);
                        break;
                    }
                }
            }
        });

        titles.put("g_alias_cell", getString(R.string.g_device_name_string));
        titles.put("g_username_cell", getString(R.string.g_device_user_name_string));
        titles.put("g_user_pwd_cell", getString(R.string.g_device_user_password_string));
        titles.put("g_uid_cell", getString(R.string.g_device_uid_string));
        titles.put("g_modify_pwd_cell", getString(R.string.g_device_pwd_string));
        titles.put("g_video_param_cell", getString(R.string.g_video_parameter_s));
        titles.put("g_audio_param_cell", getString(R.string.g_audio_parameter_s));
        titles.put("g_call_param_cell", getString(R.string.g_device_call_config_s));
        titles.put("g_alarm_cell", getString(R.string.g_alarm_info_string));
        titles.put("g_human_alarm_cell", getString(R.string.g_alarm_info_string));
        titles.put("g_people_track_cell", getString(R.string.g_people_track_link_s));
        titles.put("g_alarm_voice_cell", getString(R.string.g_alarm_speech_s));
        titles.put("g_record_cell", getString(R.string.g_video_info_string));
        titles.put("g_record_v2_cell", getString(R.string.g_video_info_string));
        titles.put("g_osd_cell", getString(R.string.g_info_display_string));
        titles.put("g_wired_cell", getString(R.string.g_device_wired_network_string));
        titles.put("g_wireless_cell", getString(R.string.g_device_wireless_network_string));
        // The storage row title depends on the device type, so device must be set before
        // setupSubviews runs.
        titles.put("g_sdcard_cell", getString(device.isRecorder() ? R.string.g_hdd_info_string : R.string.g_sdcard_string));
        titles.put("g_infrared_cell", getString(R.string.g_ircut_menu_string));
        titles.put("g_time_cell", getString(R.string.g_device_time_string));
        titles.put("g_system_cell", getString(R.string.g_device_system_string));
        titles.put("g_devinfo_cell", getString(R.string.g_info_menu_string));
        titles.put("g_remove_device_cell", getString(R.string.g_remove_string));
        titles.put("g_channel_list_cell", getString(R.string.g_channel_string));
        titles.put("g_share_device_cell", getString(R.string.g_share_string));
        titles.put("g_sleep_control_cell", getString(R.string.g_power_management_s));
        titles.put("g_ptz_config_cell", getString(R.string.g_motion_settings_s));
        titles.put("g_image_basic_cell", getString(R.string.g_image_setting_s));
        titles.put("g_device_version_cell", getString(R.string.g_device_version_string));
        titles.put("g_unbound_cell", getString(R.string.g_device_account_s));
        titles.put("g_reboot_cell", getString(R.string.g_reboot_s));

        icons.put("g_modify_pwd_cell", R.drawable.device_change_pwd_ico);
        icons.put("g_alias_cell", R.drawable.device_name_ico);
        icons.put("g_username_cell", R.drawable.device_user_name_ico);
        icons.put("g_user_pwd_cell", R.drawable.device_change_pwd_ico);
        icons.put("g_uid_cell", R.drawable.device_uid_ico);
        icons.put("g_share_device_cell", R.drawable.shared_list_ico);
        icons.put("g_video_param_cell", R.drawable.video_setting_ico);
        icons.put("g_audio_param_cell", R.drawable.audio_setting_ico);
        icons.put("g_call_param_cell", R.drawable.audio_setting_ico);
        icons.put("g_alarm_cell", R.drawable.alarm_config_ico);
        icons.put("g_human_alarm_cell", R.drawable.alarm_config_ico);
        icons.put("g_people_detect_cell", R.drawable.people_detect_ico);
        icons.put("g_people_track_cell", R.drawable.people_detect_ico);
        icons.put("g_alarm_voice_cell", R.drawable.audio_setting_ico);
        icons.put("g_record_cell", R.drawable.video_list_ico);
        icons.put("g_record_v2_cell", R.drawable.video_list_ico);
        icons.put("g_osd_cell", R.drawable.osd_config_ico);
        icons.put("g_wired_cell", R.drawable.network_wired);
        icons.put("g_wireless_cell", R.drawable.network_wifi);
        icons.put("g_sdcard_cell", R.drawable.sdcard_info_ico);
        icons.put("g_infrared_cell", R.drawable.ir_cut_config_ico);
        icons.put("g_time_cell", R.drawable.time_config_ico);
        icons.put("g_system_cell", R.drawable.system_config_ico);
        icons.put("g_devinfo_cell", R.drawable.system_info_ico);
        icons.put("g_channel_list_cell", R.drawable.channel_config_ico);
        icons.put("g_sleep_control_cell", R.drawable.manage_power_ico);
        icons.put("g_ptz_config_cell", R.drawable.setting_ico);
        icons.put("g_image_basic_cell", R.drawable.image_setting_ico);
        icons.put("g_device_version_cell", R.drawable.system_info_ico);
        icons.put("g_unbound_cell", R.drawable.system_info_ico);
        icons.put("g_reboot_cell", R.drawable.system_config_ico);

        // Builds the rows once the title and icon maps are filled, since binding reads both maps.
        buildItemList();
    }

    @Override
    public void willReturnBack() {
        DeviceManager devm = DeviceManager.instance;
        // The listener is cleared before the parent leaves the screen, so onEvent stops reaching
        // this activity. onStop does not clear it.
        devm.listener = null;
        super.willReturnBack();
    }
}
