/*
 * Device list screen: shows one pull-to-refresh ListView row per device and routes row and toolbar
 * clicks to live view, playback, settings, message and sharing screens or to prompts.
 * refreshDevices copies DeviceManager's sorted list into devices and builds one type-12
 * SettingItem per device in deviceItems, so both lists share indexes that SettingsAdapter uses
 * when calling createViewHolder and bindViewHolder. Row buttons are tagged with the device id and
 * use this fragment as their click listener, so onClick finds the device by tag. onStart registers
 * the fragment as DeviceManager's listener, and onEvent handles sleep-control replies, P2P list
 * updates and subscribe results. Slow work runs on new threads that show emptyState first and
 * dismiss it on the UI thread through mainActivity.
 */
package app.devicelist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.Add.Gran_SelectDeviceTypeActivity;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.Activity.Login.Gran_ModifyUserPwdActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Activity.Message.Gran_MessageDetailActivity;
import com.zaltatia.ipc.Activity.Playback.Gran_RulerPlaybackActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceInfoActivity;
import com.zaltatia.ipc.Activity.Setting.Gran_DeviceSettingActivity;
import com.zaltatia.ipc.Activity.ShareDevice.Gran_ShareEventActivity;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import logging.Logger;

import app.device.AppState;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.dialog.IndexClickListener;
import app.dialog.InputDialog;
import app.dialog.ListDialog;
import app.holder.DeviceDetailHolder;
import app.util.AppUtil;

import settings.SettingItem;
import settings.SettingsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.binding.DeviceListBinding;

import org.json.JSONException;
import org.json.JSONObject;

//设备选择列表
public class DeviceListFragment extends BaseToastFragment implements View.OnClickListener, SettingsAdapter.SettingsAdapterListener, DeviceManager.ResultListener {
    public static final int NO_VALUE = 0;
    public DeviceListBinding binding;
    public MainActivity mainActivity = null;
    public SettingsAdapter adapter = null;
    /**
     * One SettingItem per row, rebuilt by refreshDevices; item i and devices.get(i) describe the
     * same device.
     */
    public ArrayList deviceItems = new ArrayList<>();
    /**
     * Sorted copy of DeviceManager's devices in row order, read by index in bindViewHolder.
     */
    public ArrayList devices = new ArrayList<>();
    /**
     * Root view kept after the first inflate; onCreateView returns it as is when it is already
     * set.
     */
    public RelativeLayout rootLayout = null;
    /**
     * Device id whose subscribe or unsubscribe result onEvent waits for. Any later event for that
     * id, apart from ResponseStatus and P2PList, clears it, so only the first such event is
     * handled.
     */
    public String pendingSubscribeId = null;

    /**
     * Only type-12 rows get a DeviceDetailHolder, with this fragment as listener for backButton
     * and buttonOne to buttonFive. Other types get null, which bindViewHolder skips.
     */
    @Override
    public final Object createViewHolder(int i, View view0) {
        if (((SettingItem) this.deviceItems.get(i)).type == 12) {
            DeviceDetailHolder holder =  new DeviceDetailHolder(context, view0);
            holder.backButton.setOnClickListener(this);
            holder.buttonOne.setOnClickListener(this);
            holder.buttonTwo.setOnClickListener(this);
            holder.buttonThree.setOnClickListener(this);
            holder.buttonFour.setOnClickListener(this);
            holder.buttonFive.setOnClickListener(this);
            return holder;
        }

        return null;
    }

    @Override
    public final void bindViewHolder(int i, Object object) {
        // A null holder comes from createViewHolder for a type other than 12, so there is nothing to
        // bind.
        if (object == null) {
            return;
        }

        // Type is checked again because the adapter may pass a holder for any row.
        SettingItem settingItem0 = (SettingItem) this.deviceItems.get(i);
        if (settingItem0 == null) {
            return;
        }

        int type = settingItem0.type;
        if (type !=  12) {
            return;
        }

        DeviceDetailHolder deviceHolder = (DeviceDetailHolder) object;
        Context context1 = this.context;
        // Uses the same index as deviceItems. This holds because refreshDevices fills both lists
        // in the same loop.
        DeviceInfo deviceInfo = (DeviceInfo) this.devices.get(i);
        deviceHolder.state = deviceInfo;
        deviceHolder.nameView.setText(deviceInfo.alias);
        int ch_num = deviceInfo.channelNumber;
        TextView textView = deviceHolder.idView;
        Locale locale = Locale.ENGLISH;
        String id = deviceInfo.deviceId;
        // Label from a string resource plus the channel count; for example, a device with
        // channelNumber 4 gives the label followed by ": 4".
        textView.setText(String.format(locale, "%s: %d", context1.getString(2131820704), ch_num));
        // Every button gets the device id as its tag, and onClick reads it back to find the
        // device.
        deviceHolder.backButton.setTag(id);
        deviceHolder.buttonFour.setTag(id);
        deviceHolder.buttonFive.setTag(id);
        deviceHolder.buttonThree.setTag(id);
        deviceHolder.buttonTwo.setTag(id);
        deviceHolder.buttonOne.setTag(id);
        deviceHolder.toggleButton.setTag(id);
        // buttonFive is shown only for devices that are not DVRs and have a push key.
        if (!deviceInfo.isDvr() && deviceInfo.hasPushKey) {
            deviceHolder.buttonFive.setVisibility(View.VISIBLE);
        } else {
            deviceHolder.buttonFive.setVisibility(View.GONE);
        }

        deviceHolder.refresh();
        // State 3 shows the badge. States 0, 1, 2, 4 and 6 show buttonOne with their own title.
        // Any other value, such as 5, leaves backButton and buttonOne as the holder last had them.
        int state =  DeviceStateManager.INSTANCE.getState(id);
        deviceHolder.badgeView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        if (state == 0 || state == 1) {
            deviceHolder.backButton.setVisibility(View.GONE);
            deviceHolder.buttonOne.setVisibility(View.VISIBLE);
            deviceHolder.buttonOne.setTitleText(2131820726);
        } else if (state == 2) {
            deviceHolder.backButton.setVisibility(View.GONE);
            deviceHolder.buttonOne.setVisibility(View.VISIBLE);
            deviceHolder.buttonOne.setTitleText(2131820999);
        } else if (state == 3) {
            // In state 3, enabled is checked first, so an enabled device gets that title even when
            // isSleepStatusOff is true.
            if (deviceInfo.enabled) {
                deviceHolder.backButton.setVisibility(View.GONE);
                deviceHolder.buttonOne.setVisibility(View.VISIBLE);
                deviceHolder.buttonOne.setTitleText(2131821481);
            } else if (deviceInfo.pushRegistry.isSleepStatusOff()) {
                deviceHolder.backButton.setVisibility(View.GONE);
                deviceHolder.buttonOne.setVisibility(View.VISIBLE);
                deviceHolder.buttonOne.setTitleText(2131821407);
            } else {
                // Only a state-3 device that is not enabled and whose isSleepStatusOff is false
                // shows backButton instead of buttonOne.
                deviceHolder.backButton.setVisibility(View.VISIBLE);
                deviceHolder.buttonOne.setVisibility(View.GONE);
            }

        } else if (state == 4) {
            deviceHolder.backButton.setVisibility(View.GONE);
            deviceHolder.buttonOne.setVisibility(View.VISIBLE);
            deviceHolder.buttonOne.setTitleText(2131820828);
        } else if (state == 6) {
            deviceHolder.backButton.setVisibility(View.GONE);
            deviceHolder.buttonOne.setVisibility(View.VISIBLE);
            deviceHolder.buttonOne.setTitleText(2131820993);
        }

    }

    /**
     * Does nothing until onCreate has set context and onCreateView has built the adapter. After
     * that it sorts the list DeviceManager returns by DeviceInfo's natural order and rebuilds both
     * row lists.
     */
    public final void refreshDevices() {
        if (this.context != null && this.adapter != null) {
            List deviceList = DeviceManager.instance.getDeviceList();
            Collections.sort(deviceList);
            deviceList.size();
            // The empty view and the refresh layout are toggled in opposite ways, so exactly one
            // of them is visible.
            this.binding.emptyView.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
            ((SmartRefreshLayout)this.binding.refreshLayout).setVisibility(!deviceList.isEmpty() ? View.VISIBLE : View.GONE);
            // Both lists are cleared before being refilled, so repeated calls never duplicate
            // rows.
            this.devices.clear();
            this.devices.addAll(deviceList);
            this.deviceItems.clear();
            Iterator iterator = this.devices.iterator();
            while (iterator.hasNext()) {
                DeviceInfo device = (DeviceInfo)iterator.next();
                // Each row is type 12, keyed by device id, the only type createViewHolder builds a
                // holder for.
                deviceItems.add(new SettingItem(12, device.deviceId, false));
            }

            this.adapter.setItems(this.deviceItems);
        }
    }

    /**
     * Asks for a new name. The new name is passed to the registry's modifyDevice with the device's
     * current alias, username and id, and then the device is disconnected.
     */
    public final void showNameInputDialog(DeviceInfo device) {
        InputDialog.Builder builder = new InputDialog.Builder(this.context);
        this.getString(2131820825);
        builder.show((String)null, this.getString(2131820916), new InputDialog.InputCallback() {
            @Override
            public final boolean onConfirm(int actionOption, String newName) {
                // Option 0 closes the prompt without changing anything.
                if (actionOption == 0) {
                    return true;
                } else {
                    DeviceManager nelDelegate = DeviceManager.instance;
                    // In remote mode the update runs on a new thread behind emptyState, which is
                    // dismissed on the UI thread. Otherwise modifyDevice and disconnectDevice run
                    // directly on the calling thread.
                    if (nelDelegate.registry.remoteMode) {
                        DeviceListFragment.this.emptyState.showMessage(DeviceListFragment.this.context, null);
                        (new Thread(new Runnable() {
                            @Override
                            public final void run() {
                                DeviceManager.instance.registry.modifyDevice(device.alias,
                                        newName, device.username, device.deviceId);
                                DeviceManager.instance.disconnectDevice(device.deviceId);
                                DeviceListFragment.this.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        DeviceListFragment.this.emptyState.dismiss();
                                    }
                                });
                            }
                        })).start();
                    } else {
                        nelDelegate.registry.modifyDevice(device.alias,
                                newName, device.username, device.deviceId);
                        nelDelegate.disconnectDevice(device.deviceId);
                    }

                    return true;
                }
            }
        }).show();
    }

    /**
     * Shows the share-event bar with the entry count when the registry holds at least one share
     * entry; for example, 3 entries pass 3 into the format string. A null or empty list hides the
     * bar.
     */
    public final void updateMessageBadge() {
        ArrayList entries = DeviceManager.instance.registry.shareEntries;
        if (entries != null && entries.size() > 0) {
            this.binding.shareEventView.setVisibility(View.VISIBLE);
            this.binding.shareCountView.setText(context.getString(2131821372, entries.size()));
        } else {
            this.binding.shareEventView.setVisibility(View.GONE);
        }

    }

    /**
     * Receives DeviceManager events after onStart registers this fragment. The string compares
     * call equals on event and deviceId, so both must be non-null on the paths that use them.
     */
    @Override
    public final void onEvent(String event, String deviceId, JSONObject data) {
        // Only replies to the DeviceSleepControl request sent by showSleepDialog matter. A
        // ResponseStatus for any other URL returns at once.
        if (event.equals("ResponseStatus")) {
            try {
                JSONObject capacity = data.getJSONObject("capacity");
                String url = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                if (!url.endsWith("System/DeviceSleepControl")) {
                    return;
                }

                // statusCode "0" counts as success; any other code dismisses emptyState and shows
                // a failure toast.
                if (statusCode.equals("0")) {
                    // On success it passes the push-registry JSON, the key SleepStatus and "1" to
                    // l_2.D0, broadcasts a state change for the device, and starts SleepInfoTask,
                    // which requests sleep info one second later.
                    l_2.D0(DeviceManager.instance.findDevice(deviceId).pushRegistry.json, "SleepStatus", "1");
                    DeviceStateManager.INSTANCE.broadcastChange(deviceId);
                    new Thread(new SleepInfoTask(deviceId)).start();
                    emptyState.dismiss();
                } else {
                    emptyState.dismiss();
                    showToastById(context, 2131821046);
                }
            } catch (JSONException exception) {
                // A missing capacity, requestURL or statusCode key throws here, and the trace is
                // printed.
                exception.printStackTrace();
            }
        } else if (event.equals("P2PList")) {
            // P2PList only redraws the existing rows; devices and deviceItems are not rebuilt.
            this.adapter.notifyDataSetChanged();
        } else {
            // Subscribe results count only for the device in pendingSubscribeId; with no pending
            // id, these events are ignored.
            String id = this.pendingSubscribeId;
            if (id != null && deviceId.equals(id)) {
                this.pendingSubscribeId = null;
                // Failures show a toast; successful subscribe and unsubscribe show a
                // non-cancelable dialog. Each of the four dismisses emptyState first.
                if (event.equals("SubscribResultFail")) {
                    emptyState.dismiss();
                    showToastById(context, 2131820966);
                } else if (event.equals("SubscribResultOK")) {
                    emptyState.dismiss();
                    AppUtil.showNonCancelableDialog(this.context, getString(2131821452), getString(2131820967), null);
                } else if (event.equals("UnSubscribResultOK")) {
                    emptyState.dismiss();
                    AppUtil.showNonCancelableDialog(this.context, getString(2131821452), getString(2131820963), null);
                } else if (event.equals("UnSubscribResultFail")) {
                    emptyState.dismiss();
                    showToastById(context, 2131820962);
                }

            }
        }
    }

    /**
     * Dispatches on view id. Row buttons carry the device id as their tag. Ids 2131296613 and
     * 2131296681 are the add image and the add-device layout, 2131296632 is the mosaic image,
     * 2131296642 is the refresh image and 2131296709 is the share-event bar, as looked up in
     * onCreateView.
     */
    @Override
    public final void onClick(View view) {
        String devid;
        Bundle bundle;
        switch (view.getId()) {
            // Opens message details for the tagged device under the devid key.
            case 2131296382:
                devid = (String) view.getTag();
                bundle = new Bundle();
                bundle.putString("devid", devid);
                AppUtil.startActivity(this.context, Gran_MessageDetailActivity.class, bundle);
                break;
            // Builds the action menu from device features. renamed and shareStart are always
            // added. shareQrs is added only when hasNickname is set. shareStop is added when
            // subscribeState is 2. shareNow is added only when subscribeState is 0, getOnlineState
            // is 3 and there is a push key. mailInfo comes last.
            case 2131296384: {
                    devid = (String) view.getTag();
                    DeviceInfo device = DeviceManager.instance.findDevice(devid);
                    String renamed = this.getString(2131820939);
                    String shareNow = this.getString(2131820965);
                    String shareStop = this.getString(2131820961);
                    String shareStart = this.getString(2131821265);
                    String shareQrs = this.getString(2131821312);
                    String mailInfo = this.getString(2131820679);
                    ArrayList items = new ArrayList();
                    items.add(renamed);
                    if (device.hasNickname) {
                        items.add(shareQrs);
                    }
                    items.add(shareStart);
                    if (device.subscribeState == 2) {
                        items.add(shareStop);
                    } else if (device.subscribeState == 0 && device.getOnlineState() == 3 && device.hasPushKey) {
                        items.add(shareNow);
                    }

                    items.add(mailInfo);
                    // DeviceActionListener gets the list and every label, so it can match the
                    // chosen entry to an action even though optional entries shift the positions.
                    new ListDialog(this.context, items, "", new DeviceActionListener(this, items, renamed, device, shareStart, shareNow, shareStop, mailInfo, shareQrs));
                    break;
                }
            // Two button ids share this path. In state 3 the checks run in order: an enabled
            // device gets the change-password prompt; a device with awake-schedule support and
            // isSleepStatusOff true gets the sleep prompt; anything else opens live view.
            case 2131296390:
            case 2131296428: {
                    devid = (String)view.getTag();
                    DeviceInfo modifyAccountInfo = DeviceManager.instance.findDevice(devid);
                    DeviceStateManager sessionManager = DeviceStateManager.INSTANCE;
                    int state = sessionManager.getState(modifyAccountInfo.deviceId);
                    Bundle dataBundle;
                    if (state == 3) {
                        if (modifyAccountInfo.enabled) {
                            this.showChangePasswordDialog(modifyAccountInfo);
                            break;
                        }

                        if (modifyAccountInfo.supportsAwakeSchedule() && modifyAccountInfo.pushRegistry.isSleepStatusOff()) {
                            this.showSleepDialog(modifyAccountInfo);
                            break;
                        }

                        dataBundle = new Bundle();
                        dataBundle.putString("devid", modifyAccountInfo.deviceId);
                        AppUtil.startActivity(this.context, Gran_LiveViewActivity.class, dataBundle);
                    } else if (state == 4) {
                        this.showNameInputDialog(modifyAccountInfo);
                    } else {
                        this.showToast(this.context, sessionManager.describeState(state));
                    }
                    break;
                }
            // Playback path. State 3 first requires isChannelAllowed(2), otherwise a toast is
            // shown. Unlike the live-view and settings paths, state 4 does nothing here.
            case 2131296391: {
                    devid = (String)view.getTag();
                    DeviceInfo modifyAccountInfo = DeviceManager.instance.findDevice(devid);
                    DeviceStateManager sessionManager = DeviceStateManager.INSTANCE;
                    int state = sessionManager.getState(modifyAccountInfo.deviceId);
                    Bundle dataBundle;
                    if (state == 3) {
                        if (!modifyAccountInfo.isChannelAllowed(2)) {
                            this.showToast(this.context, this.getString(2131821378));
                            break;
                        }

                        // A device that is not enabled opens playback unless it supports the awake
                        // schedule with isSleepStatusOff true, in which case the sleep prompt is
                        // shown. An enabled device gets the change-password prompt.
                        if (!modifyAccountInfo.enabled) {
                            if (!modifyAccountInfo.supportsAwakeSchedule() || !modifyAccountInfo.pushRegistry.isSleepStatusOff()) {
                                dataBundle = new Bundle();
                                dataBundle.putString("devid", modifyAccountInfo.deviceId);
                                AppUtil.startActivity(this.context, Gran_RulerPlaybackActivity.class, dataBundle);
                                break;
                            }

                            showSleepDialog(modifyAccountInfo);
                            break;
                        }

                        this.showChangePasswordDialog(modifyAccountInfo);
                    } else if (state != 4) {
                        this.showToast(this.context, sessionManager.describeState(sessionManager.getState(modifyAccountInfo.deviceId)));
                    }
                    break;
                }
            // Settings path. In state 3 an enabled device gets the change-password prompt first.
            // Then a failing isChannelAllowed(7) opens device info instead of settings, and this
            // check comes before the sleep check.
            case 2131296422: {
                    devid = (String)view.getTag();
                    DeviceInfo modifyAccountInfo = DeviceManager.instance.findDevice(devid);
                    DeviceStateManager sessionManager = DeviceStateManager.INSTANCE;
                    int state = sessionManager.getState(modifyAccountInfo.deviceId);
                    Bundle dataBundle;
                    if (state == 3) {
                        if (modifyAccountInfo.enabled) {
                            this.showChangePasswordDialog(modifyAccountInfo);
                            break;
                        }

                        if (!modifyAccountInfo.isChannelAllowed(7)) {
                            dataBundle = new Bundle();
                            dataBundle.putString("devid", modifyAccountInfo.deviceId);
                            AppUtil.startActivity(this.context, Gran_DeviceInfoActivity.class, dataBundle);
                            break;
                        }

                        if (modifyAccountInfo.supportsAwakeSchedule() && modifyAccountInfo.pushRegistry.isSleepStatusOff()) {
                            this.showSleepDialog(modifyAccountInfo);
                            break;
                        }

                        dataBundle = new Bundle();
                        dataBundle.putString("devid", modifyAccountInfo.deviceId);
                        AppUtil.startActivity(this.context, Gran_DeviceSettingActivity.class, dataBundle);
                    } else if (state == 4) {
                        this.showNameInputDialog(modifyAccountInfo);
                    } else {
                        this.showToast(this.context, sessionManager.describeState(state));
                    }
                    break;
                }
            // Both add controls open device-type selection with no extras.
            case 2131296613:
            case 2131296681:
                AppUtil.startActivity(this.context, Gran_SelectDeviceTypeActivity.class, (Bundle)null);
                break;
            // Opens live view with isMosaicMode set and no devid.
            case 2131296632:
                bundle = new Bundle();
                bundle.putBoolean("isMosaicMode", true);
                AppUtil.startActivity(this.context, Gran_LiveViewActivity.class, bundle);
                break;
            // Shows emptyState, then DelayedRefreshTask refreshes connections off the UI thread
            // and dismisses it about a second later.
            case 2131296642:
                emptyState.showMessage(this.context, null);
                (new Thread(new DelayedRefreshTask(this))).start();
                break;
            case 2131296709:
                AppUtil.startActivity(this.context, Gran_ShareEventActivity.class, (Bundle)null);
                break;
            default:
                break;
        }


    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(tag, "onCreate");
        // Taken from MainActivity's static instance. The background tasks post back through it, so
        // it must be set before any of them start.
        mainActivity = MainActivity.instance;
    }


    /**
     * Later calls return the cached root. On the first call it inflates the layout and checks each
     * required child in a fixed order, then builds the binding, wires clicks and the adapter, sets
     * up the refresh header and fills the list.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(rootLayout != null) {
            return rootLayout;
        }
        View rootView =  inflater.inflate(2131492976, container,false);
        // id always holds the last id looked up, so if a child is missing the exception at the end
        // names that resource.
        int id = 2131296530;
        RelativeLayout emptyLayout = (RelativeLayout)l_2.Q(rootView, id);
        if (emptyLayout != null) {
            id = 2131296613;
            ImageView addImage = (ImageView) l_2.Q(rootView, id);
            if (addImage != null) {
                id = 2131296632;
                ImageView mosaicImage = (ImageView)l_2.Q(rootView, id);
                if (mosaicImage != null) {
                    id = 2131296642;
                    ImageView refreshImage = (ImageView)l_2.Q(rootView, id);
                    if (refreshImage != null) {
                        id = 2131296678;
                        ListView deviceListView = (ListView)l_2.Q(rootView, id);
                        if (deviceListView != null) {
                            id = 2131296681;
                            LinearLayout addDeviceLayout = (LinearLayout)l_2.Q(rootView, id);
                            if (addDeviceLayout != null) {
                                id = 2131296709;
                                LinearLayout shareEventLayout = (LinearLayout)l_2.Q(rootView, id);
                                if (shareEventLayout != null) {
                                    id = 2131296812;
                                    SmartRefreshLayout refreshLayout = (SmartRefreshLayout)l_2.Q(rootView, id);
                                    if (refreshLayout != null) {
                                        id = 2131296841;
                                        // This child must exist but is not kept in the binding.
                                        if ((RelativeLayout)l_2.Q(rootView, id) != null) {
                                            id = 2131297052;
                                            TextView shareCountText = (TextView) l_2.Q(rootView, id);
                                            if (shareCountText != null) {
                                                // The binding and rootLayout are set only after
                                                // every lookup succeeds.
                                                RelativeLayout root = (RelativeLayout)rootView;
                                                this.binding = new DeviceListBinding(root, emptyLayout, addImage, mosaicImage, refreshImage, deviceListView, addDeviceLayout, shareEventLayout, refreshLayout, shareCountText);
                                                this.rootLayout = root;
                                                refreshImage.setOnClickListener(this);
                                                ImageView imageView = (ImageView)this.binding.addButton;
                                                imageView.setOnClickListener(this);
                                                imageView = (ImageView)this.binding.mosaicButton;
                                                imageView.setOnClickListener(this);
                                                this.binding.addDeviceView.setOnClickListener(this);
                                                this.binding.shareEventView.setOnClickListener(this);
                                                Context adapterContext = this.context;
                                                this.adapter = new SettingsAdapter(adapterContext);
                                                SettingsAdapter settingsAdapter = this.adapter;
                                                // The adapter calls back into createViewHolder and
                                                // bindViewHolder through this listener.
                                                settingsAdapter.listener = this;
                                                settingsAdapter = this.adapter;
                                                ((ListView)this.binding.deviceListView).setAdapter(settingsAdapter);
                                                // These are static fields of ClassicsHeader, so the
                                                // texts apply to every classic header in the
                                                // process, not only this one.
                                                ClassicsHeader.REFRESH_HEADER_PULLING = this.getString(2131821038);
                                                ClassicsHeader.REFRESH_HEADER_REFRESHING = this.getString(2131821036);
                                                ClassicsHeader.REFRESH_HEADER_RELEASE = this.getString(2131821039);
                                                ((SmartRefreshLayout)this.binding.refreshLayout).setEnableAutoLoadMore(false);
                                                Context headerContext = this.context;
                                                ClassicsHeader header = new ClassicsHeader(headerContext);
                                                // The header hides the last-update time, and its
                                                // finish duration is zero.
                                                header.setEnableLastTime(false);
                                                header.setFinishDuration(0);
                                                int color = this.context.getColor(2131034248);
                                                header.setAccentColor(color);
                                                ((SmartRefreshLayout)this.binding.refreshLayout).setRefreshHeader(header);
                                                ((SmartRefreshLayout)this.binding.refreshLayout).setOnRefreshListener(new RefreshListener(this));
                                                // The adapter now exists, so this first fill is not
                                                // skipped.
                                                this.refreshDevices();
                                                return (View)this.rootLayout;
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

        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Releases the binding with the view; rootLayout is left as it is.
     */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    /**
     * Runs each time the screen becomes visible. It refreshes app state, the share badge and the
     * device list, then sets DeviceManager's single listener field to this fragment, which
     * replaces any earlier listener.
     */
    @Override
    public final void onStart() {
        super.onStart();
        Logger.log(tag, "........onStart.......");
        Gran_BasicApplication.debugMode = true;
        AppState.instance.refresh();
        updateMessageBadge();//更新消息栏
        refreshDevices();//刷新设备列表
        // Until another component reassigns this field, onEvent receives DeviceManager's events.
        DeviceManager.instance.listener = this; //重新分配监听器
    }

    /**
     * Two-button prompt that sends the sleep-control request. Its reply comes back to onEvent as a
     * ResponseStatus event, which dismisses emptyState.
     */
    public final void showSleepDialog(final DeviceInfo device) {
        AppUtil.showDialogWithButtons(this.context, this.getString(2131821452), this.getString(2131821479),
                this.getString(2131820703),
                this.getString(2131821478),
                new IndexClickListener() {
            @Override
            public final void didClickedIndex(int index) {
                // Index 1 is the confirm button; any other index just closes the prompt.
                if (index == 1) {
                    DeviceListFragment.this.emptyState.showMessage(DeviceListFragment.this.context,null);
                    byte sleepCmdValue = 1;
                    String cmd1 = "PUT /System/DeviceSleepControl\r\n\r\n";
                    // Locale.ENGLISH keeps the %d digits ASCII under any device locale; the XML
                    // carries SleepControl 1.
                    String body = String.format(Locale.ENGLISH, "<DeviceSleepControl Version=\"1.0\"><SleepControl>%d</SleepControl></DeviceSleepControl>", sleepCmdValue);
                    cmd1 = v0_2.b(cmd1, body);
                    DevicesManage devicesManage = DevicesManage.getInstance();
                    String deviceId = device.deviceId;
                    // The request line and body are passed to v0_2.b, and the result is sent to
                    // the device through cmd902.
                    devicesManage.cmd902(deviceId, cmd1, "");
                }

            }
        });
    }

    /**
     * Two-button prompt; index 1 opens the password screen for this device with isModifyUserPwd
     * false.
     */
    public final void showChangePasswordDialog(final DeviceInfo device) {
        AppUtil.showDialogWithButtons(this.context, this.getString(2131821452), this.getString(2131821482),
                this.getString(2131820703), this.getString(2131820725),
                new IndexClickListener() {
            @Override
            public final void didClickedIndex(int index) {
                if (index == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", device.deviceId);
                    bundle.putBoolean("isModifyUserPwd", false);
                    AppUtil.startActivity(DeviceListFragment.this.context, Gran_ModifyUserPwdActivity.class, bundle);
                }

            }
        });
    }

    /**
     * Static nested class, so it holds only the device id and no reference to the fragment. It
     * waits one second, then asks the device for /System/DeviceSleepInfo through cmd902.
     */
    public static final class SleepInfoTask implements Runnable {
        public final String deviceId;

        @Override
        public final void run() {
            try {
                // If the sleep is interrupted the trace is printed and the request is still sent.
                Thread.sleep(1000L);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }

            DevicesManage devicesManage = DevicesManage.getInstance();
            devicesManage.cmd902(deviceId, "GET /System/DeviceSleepInfo", "");
        }

        public SleepInfoTask(String id) {
            this.deviceId = id;
        }
    }
}
