/*
 * Runs a manual device-add screen: it reads a device ID, name, password and extra text from a
 * form, connects to the device, then follows broadcast results until the device is saved,
 * registered or an error dialog is shown. confirmBtnAction copies the form into the device fields,
 * sets bindState to 4, registers ActionReceiver and calls connectDevice. The RET_AUTH broadcast
 * then saves locally, reports a password error or, in remote mode, hands off to handleBindRequest.
 * Shared devices continue through HTTP-style GET/PUT commands, whose replies come back as
 * GET_SET_CONFIG_BY_HTTP broadcasts, and through verificationV2 checks answered by RET_AUTHV2.
 * Every outcome is posted to mUIHandler as message 110, 111 or 112 for handleMessage. bindState
 * and deviceId are shared by the receiver, worker threads and callbacks, and showError resets both
 * so later broadcasts are ignored.
 */
package com.zaltatia.ipc.Activity.Add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import app.clock.TimeSettings;
import app.devicebind.ManualAddConfirmTask;
import app.devicebind.ManualAddStatusCallback;
import app.devicebind.NoopDialogListener;
import app.devicebind.VerifyNewEncryptManualTask;
import app.devicebind.VerifyOldEncryptManualTask;
import app.device.AppState;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;
import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.google.android.material.datepicker.c_2;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import logging.Logger;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * 手动添加设备
 */
public class Gran_ManualAddActivity extends BaseActivity {

    /**
     * Built once in onCreate from the inflated layout; setupSubviews, onActivityResult and
     * confirmBtnAction all cast its views, so none of them may run before onCreate has assigned
     * it.
     */
    public c_2 formViews; // 直接用自动绑定的对象
    /**
     * Created and registered on the first confirm, then unregistered and set back to null in
     * onStop, so the next confirm registers a new receiver.
     */
    public ActionReceiver actionReceiver = null;
    /**
     * Values used here: 0 means idle or failed, 4 is set on confirm, 5 while bind config or host
     * queries run, 6, 7 and 8 mark which encrypt a pending verificationV2 used, and 10 follows
     * success. RET_AUTH and the state-update case ignore both 0 and 10, while RET_AUTHV2 ignores
     * only 0.
     */
    public int bindState = 0; // 跟踪绑定状态

    /**
     * Read from the launch intent's "devid" extra and used only to prefill the form in
     * setupSubviews.
     */
    public String devId = null; // 传过来的设备ID

    /**
     * Copied from the form in confirmBtnAction. Every receiver case compares incoming IDs against
     * deviceId, and showError sets it to null, so broadcasts that arrive after a failure are
     * dropped.
     */
    public String  deviceId = null,
                    deviceName = null,
                    devicePassword = null,
                    deviceExtra = null;
    /**
     * The receiver cases and the XML-parsing thread lock this before reading or changing deviceId
     * and bindState, so the main thread and the parsing thread cannot interleave a check with an
     * update.
     */
    public Object stateLock = new Object(); //线程互斥锁状态锁
    /**
     * startBindConfig clears all three values. startEncryptBindConfig clears the first two and
     * fills restoredEncrypt from the host response. The ResponseStatus branch tries them in the
     * order old, new, restored.
     */
    public String  newEncrypt = null,
                    oldEncrypt = null,
                    restoredEncrypt = null;
    /**
     * Created only on the auto-bind shared path of handleBindRequest. While it is null, NTP and
     * Time replies are dropped and the success handler skips pushing the time.
     */
    public TimeSettings timeSyncHelper;

    /**
     * Dispatches the four actions added to the filter in confirmBtnAction. Each case first drops
     * broadcasts that are not for the current deviceId.
     */
    public final class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Throws when the intent has no action; the registered filter admits only the four
            // actions in the switch.
            Objects.requireNonNull(action);
            switch (action) {
                case "LuDeviceStateUpdateIntentAction":
                    // 处理设备状态变化
                    final String devId = intent.getStringExtra("devid");
                    synchronized (stateLock) {
                        // Because showError nulls deviceId, any status update arriving after a
                        // failure is ignored here.
                        if (deviceId == null || !devId.equals(deviceId)) return; // 如果不是当前设备的消息，直接返回
                        if (bindState == 0 || bindState == 10) return; // 如果已经完成或失败，直接返回
                        // A device state of 2 ends the flow: bindState drops to 0 and a 112
                        // message carries the network_error text to handleMessage, which passes it
                        // to showError.
                        if (DeviceStateManager.INSTANCE.getState(devId) == 2) {
                            bindState = 0;
                            Message message = new Message();
                            message.what = 112;
                            message.obj = getString(R.string.network_error);
                            message.arg2 = 0;
                            mUIHandler.sendMessage(message);
                        }
                    }
                    break;
                case "com.welteren.gcd10000.RET_AUTH": {
                    // 判断RET_AUTH
                    synchronized (stateLock) {
                        // The ID is compared with deviceId under the lock, so a broadcast for
                        // another device does nothing.
                        String authdid = intent.getStringExtra("DID");
                        if (deviceId == null || !authdid.equals(deviceId)) return; // 如果不是当前设备的消息，直接返回
                        if (bindState == 0 || bindState == 10) return;

                        // Three outcomes: device state 4 is shown as a password error, remote mode
                        // continues in handleBindRequest with this intent's extras, and otherwise
                        // the device is saved locally with the form values.
                        if (DeviceStateManager.INSTANCE.getState(authdid) == 4) {
                            // 验证失败
                            showError(getString(R.string.password_error));
                        } else if(DeviceManager.INSTANCE.registry.remoteMode){
                            handleBindRequest(authdid, intent);
                        } else {
                            saveDevice(deviceId);
                        }
                    }
                    break;
                }
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    // Parsing runs on a new thread that waits on stateLock, so it cannot run at
                    // the same time as a receiver case that holds the lock.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (stateLock){
                                // This local shadows the field, which is why the comparison below
                                // names the field through the outer instance.
                                String deviceId = intent.getStringExtra("deviceId");
                                if (Gran_ManualAddActivity.this.deviceId == null || !deviceId.equals(Gran_ManualAddActivity.this.deviceId)) return; // 如果不是当前设备的消息，直接返回
                                String http = intent.getStringExtra("http");
                                // Only the text from the XML declaration onward is parsed. For
                                // "HTTP/1.1 200 OK\r\n\r\n<?xml ...?><NTP>...</NTP>" the header
                                // lines are cut off, and a reply without a declaration is ignored.
                                if (!http.contains("<?xml")) return;
                                String xml = http.substring(http.indexOf("<?xml"));
                                Element root = null;
                                SAXReader saxReader = new SAXReader();
                                try {
                                    // 禁止解析外部实体
                                    saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                                    saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The string is encoded with the platform default charset,
                                    // which is UTF-8 on Android. A parse failure leaves root null,
                                    // so the reply is dropped after the stack trace is printed.
                                    root = saxReader.read(new ByteArrayInputStream(xml.getBytes())).getRootElement();
                                } catch (DocumentException e) {
                                    e.printStackTrace();
                                }

                                // The root element name selects the handling: NTP, Time,
                                // DeviceBindConfig or ResponseStatus. Any other root is ignored.
                                if(root != null) {
                                    String rootName = root.getName();
                                    DeviceManager manager = DeviceManager.INSTANCE;
                                    JSONObject json = manager.xmlToJson(root);

                                    // NTP and Time arrive in reply to the GETs sent by
                                    // handleBindRequest. Both the raw XML and its JSON form go
                                    // into timeSyncHelper, so the success handler can later push
                                    // settings built from them.
                                    if(rootName.equals("NTP")){
                                        if(timeSyncHelper != null){
                                            timeSyncHelper.setTimeSyncConfig(xml, json);
                                        }
                                    }else if(rootName.equals("Time")){
                                        if(timeSyncHelper != null) {
                                            timeSyncHelper.setSystemTimeConfig(xml, json);
                                        }
                                    }else if(rootName.equals("DeviceBindConfig")) {
                                        //获取host传过来的sCode
                                        bindState = 5;
                                        // bindState is set to 5 before the keys are read. A valid,
                                        // non-empty SCode starts a reset through
                                        // startEncryptBindConfig. Otherwise the host status is
                                        // queried and the answer goes to ManualAddStatusCallback.
                                        // If either key is absent, the JSONException is printed
                                        // and nothing is sent.
                                        try {
                                            boolean valid = json.getBoolean("SCodeValid");
                                            String sCode = json.getString("SCode");

                                            if (valid && !sCode.isEmpty()) {
                                                startEncryptBindConfig(deviceId, sCode);
                                            } else {
                                                // sCode无效，查询设备状态
                                                manager.registry.queryHostStatus(deviceId, new ManualAddStatusCallback(Gran_ManualAddActivity.this, deviceId));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    else if(rootName.equals("ResponseStatus")){
                                        //  PUT回复
                                        try {
                                            // Only replies to the DeviceBindConfig PUT are
                                            // handled. Status "0" starts verification, and any
                                            // other status posts add_device_error.
                                            String requestUrl = json.getString("requestURL");
                                            String statusCode = json.getString("statusCode");
                                            if(requestUrl.equals("/System/DeviceBindConfig")) {
                                                if(statusCode.equals("0")) {
                                                    // The state set just before each verificationV2
                                                    // tells RET_AUTHV2 which encrypt the answer belongs
                                                    // to. For example, with oldEncrypt set the state
                                                    // becomes 7, and a rejection there can still retry
                                                    // with newEncrypt.
                                                    if (oldEncrypt != null) {
                                                        bindState = 7;
                                                        Logger.d(TAG, "DeviceBindConfig响应成功，先用旧encrypt鉴权: ");
                                                        DevicesManage.getInstance().verificationV2(deviceId, devicePassword, deviceExtra, oldEncrypt, "OWN");
                                                    } else if (newEncrypt != null) {
                                                        bindState = 8;
                                                        Logger.d(TAG, "DeviceBindConfig响应成功，没有旧encrypt，先用新encrypt鉴权: ");
                                                        DevicesManage.getInstance().verificationV2(deviceId, devicePassword, deviceExtra, newEncrypt, "OWN");
                                                    } else if (restoredEncrypt != null) {
                                                        bindState = 6;
                                                        Logger.d(TAG, "DeviceBindConfig响应成功，属于复位绑定，用复位encrypt鉴权: ");
                                                        DevicesManage.getInstance().verificationV2(deviceId, devicePassword, deviceExtra, restoredEncrypt, "OWN");
                                                    } else {
                                                        // 没有可用的encrypt，直接视为添加成功
                                                        Message message = new Message();
                                                        // With no encrypt held, such as after
                                                        // startBindConfig cleared all three, the PUT reply
                                                        // alone counts as success, with code 200 and the
                                                        // form name.
                                                        message.what = 111;
                                                        message.arg1 = 200;
                                                        message.obj = deviceName;
                                                        mUIHandler.sendMessage(message);
                                                    }
                                                }else{
                                                    Message message = new Message();
                                                    message.what = 112;
                                                    message.obj = getString(R.string.add_device_error);
                                                    message.arg2 = 1;
                                                    mUIHandler.sendMessage(message);
                                                }
                                            }
                                        }catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                    break;
                }
                case "com.welteren.gcd10000.RET_AUTHV2":{
                    //AUTHV2校验
                    synchronized (stateLock) {
                        String verifyDid = intent.getStringExtra("DID");
                        // This case leaves the switch with break rather than return, and it skips
                        // only state 0. A late answer after success, when the state is 10, matches
                        // none of the branches below.
                        if (deviceId == null || !verifyDid.equals(deviceId)) break; // 如果不是当前设备的消息，直接返回
                        if (bindState == 0) break; // 如果已经完成或失败，直接返回

                        // State 7: on "ok", VerifyOldEncryptManualTask continues on its own
                        // thread. On rejection it falls back to newEncrypt when one exists: the
                        // state becomes 8 and the next RET_AUTHV2 is handled by the branch below.
                        // Without newEncrypt the flow fails.
                        if(bindState == 7){
                            // 对应之前的oldEncrypt鉴权
                            if(intent.getStringExtra("result").equals("ok")) {
                                Thread getEncryptThread = new Thread(new VerifyOldEncryptManualTask(Gran_ManualAddActivity.this, verifyDid));
                                getEncryptThread.start();
                            } else {
                                if (newEncrypt != null) {
                                    // 改用新encrypt鉴权
                                    bindState = 8;
                                    DevicesManage.getInstance().verificationV2(verifyDid, devicePassword, deviceExtra, newEncrypt, "OWN");
                                } else {
                                    Message message = new Message();
                                    message.what = 112;
                                    message.obj = getString(R.string.add_device_error);
                                    message.arg2 = 1;
                                    mUIHandler.sendMessage(message);
                                }
                            }
                        } else if(bindState == 8){
                            // 对应新encrypt鉴权
                            if(intent.getStringExtra("result").equals("ok")) {
                                Thread getEncryptThread = new Thread(new VerifyNewEncryptManualTask(Gran_ManualAddActivity.this, verifyDid));
                                getEncryptThread.start();
                            } else {
                                Message message = new Message();
                                message.what = 112;
                                message.obj = getString(R.string.encrypt_notfound);
                                message.arg2 = 1;
                                mUIHandler.sendMessage(message);
                            }
                        } else if(bindState == 6){
                            // 复位encrypt鉴权通过，视为添加成功
                            if(intent.getStringExtra("result").equals("ok")) {
                                Message message = new Message();
                                message.what = 111;
                                message.arg1 = 200;
                                message.obj = deviceName;
                                mUIHandler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 112;
                                message.obj = getString(R.string.add_device_error);
                                message.arg2 = 1;
                                mUIHandler.sendMessage(message);
                            }
                        }

                        break;
                    }
                }
            }
        }
    }

    // 保存设备
    public final void saveDevice(String authedId) {
        // Saves the device under the name entered in the form (or the one resolveDeviceName gives),
        // with the password and extra entered in the form, then posts success code 200 with that name.
        String  name = deviceName != null ? deviceName : resolveDeviceName(authedId);
        // This is reached from the RET_AUTH case while stateLock is held. The 111 message is
        // handled later by handleMessage, which runs the success steps.
        DeviceInfo deviceInfo = new DeviceInfo(m_context);
        deviceInfo.configure(m_context, authedId, name, devicePassword, deviceExtra, 0);
        DeviceManager.INSTANCE.registry.saveDevice(deviceInfo);

        Message message = new Message();
        message.what = 111;
        message.arg1 = 200;
        message.obj = name;
        mUIHandler.sendMessage(message);
    }


    /**
     * Resolution order: the alias of an already saved device, then the middle part of a three-part
     * ID, then the ID unchanged. For example, an unsaved "AB-1234-CD" gives "1234" and "AB-1234"
     * gives "AB-1234". did must not be null when no saved device matches, because split is then
     * called on it.
     */
    public final String resolveDeviceName(String did) {
        String alias = did;
        DeviceInfo existingDevice = DeviceManager.INSTANCE.findDevice(did);
        if (existingDevice != null) {
            alias = existingDevice.alias;
        } else {
            String[] didParts = did.split("-");
            if (didParts.length == 3) alias = didParts[1];
        }
        return alias;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult requestcode = "+requestCode+" result code = "+resultCode);
        // 1111 is the request code used when the search screen is opened from setupSubviews. Only
        // positive result codes fill the form, so RESULT_OK (-1) and RESULT_CANCELED (0) leave it
        // unchanged. data is dereferenced without a check once the condition holds.
        if (requestCode == 1111 && resultCode > 0) {
            String devIdStr = data.getStringExtra("devid");

            String  name = resolveDeviceName(devIdStr);
            ((Gran_CustomEditTextView) formViews.d).setText(devIdStr);
            ((Gran_CustomEditTextView) formViews.c).setText(name);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root of this layout must be a RelativeLayout, because it is cast to one further
        // down.
        View rootView = getLayoutInflater().inflate(2131492913, null, false);
        // 依次查找布局中的控件，缺少时记录缺失的ID
        int missingId = 2131296462;
        Button confirmButton = (Button) l_2.Q(rootView, 2131296462);
        if (confirmButton != null) {
            missingId = 2131296539;
            Gran_CustomEditTextView nickNameView = (Gran_CustomEditTextView) l_2.Q(rootView, 2131296539);
            if (nickNameView != null) {
                missingId = 2131296543;
                Gran_CustomEditTextView devIdView = (Gran_CustomEditTextView) l_2.Q(rootView, 2131296543);
                if (devIdView != null) {
                    missingId = 2131296549;
                    Gran_CustomEditTextView extraView = (Gran_CustomEditTextView) l_2.Q(rootView, 2131296549);
                    if (extraView != null) {
                        missingId = 2131296551;
                        Gran_CustomEditTextView passwordView = (Gran_CustomEditTextView) l_2.Q(rootView, 2131296551);
                        if (passwordView != null) {
                            missingId = 2131296690;
                            LinearLayout formLayout = (LinearLayout) l_2.Q(rootView, 2131296690);
                            if (formLayout != null) {
                                missingId = 2131297061;
                                TextView textView = (TextView) l_2.Q(rootView, 2131297061);
                                if (textView != null) {
                                    RelativeLayout rootLayout = (RelativeLayout) rootView;
                                    formViews = new c_2(rootLayout, confirmButton, nickNameView, devIdView,
                                            extraView, passwordView, formLayout, textView);
                                    setContentView(rootLayout);

                                    applayCustomActionBar("");
                                    translucentStatusBar();
                                    // devId has to be read before setupSubviews, because
                                    // setupSubviews prefills the form from it.
                                    devId = getIntent().getStringExtra("devid");
                                    setupSubviews();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
    }

    @Override
    public final void setupSubviews() {
        // 状态栏高度
        int statusBarHeight = StatusBarUtil.getDefaultTopOffset(m_context);
        // 创建一个新的 LayoutParams
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // 设置 topMargin 为状态栏高度
        params.setMargins(0, statusBarHeight, 0, 0);

        // 将 LayoutParams 应用到表单布局
        ((LinearLayout) formViews.g).setLayoutParams(params);

        //设备ID输入框设置
        ((Gran_CustomEditTextView) formViews.d).hideLeftIcon();
        ((Gran_CustomEditTextView) formViews.d).setRightIcon(2131624023);
        ((Gran_CustomEditTextView) formViews.d).setHint(getString(com.zaltatia.ipc.R.string.please_input));
        ((Gran_CustomEditTextView) formViews.d).setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到搜索局域网设备界面
                AppUtil.startActivityForResult(
                        Gran_ManualAddActivity.this,
                        Gran_SearchLanDeiviceActivity.class,
                        null,
                        1111
                );
            }
        });

        //设备密码输入框设置
        ((Gran_CustomEditTextView) formViews.f).hideLeftIcon();
        ((Gran_CustomEditTextView) formViews.f).setRightIconVisible(false);
        ((Gran_CustomEditTextView) formViews.f).setText("admin");
        ((Gran_CustomEditTextView) formViews.f).setHint(getString(com.zaltatia.ipc.R.string.please_input));

        //附加信息输入框设置
        ((Gran_CustomEditTextView) formViews.e).hideLeftIcon();
        ((Gran_CustomEditTextView) formViews.e).setRightIconVisible(false);
        ((Gran_CustomEditTextView) formViews.e).setHint(getString(com.zaltatia.ipc.R.string.please_input));

        //设备名称输入框设置
        ((Gran_CustomEditTextView) formViews.c).hideLeftIcon();
        ((Gran_CustomEditTextView) formViews.c).setRightIconVisible(false);
        ((Gran_CustomEditTextView) formViews.c).setHint(getString(com.zaltatia.ipc.R.string.please_input));

        // When the screen was opened with a devid extra, the ID and its resolved name are filled
        // in before the user edits anything.
        if(devId != null){
            ((Gran_CustomEditTextView) formViews.d).setText(devId);
            String name = resolveDeviceName(devId);
            ((Gran_CustomEditTextView) formViews.c).setText(name);
        }
    }

    // 确认按钮点击事件
    public void confirmBtnAction(View view) {
        String  devIdString = ((Gran_CustomEditTextView) formViews.d).getText(),
                nickName = ((Gran_CustomEditTextView) formViews.c).getText(),
                devPass = ((Gran_CustomEditTextView) formViews.f).getText(),
                extraField = ((Gran_CustomEditTextView) formViews.e).getText(),
                name;

        // 验证设备ID非空
        if (devIdString == null || devIdString.isEmpty()) {
            showMessage(m_context, R.string.devid_empty);
            return;
        }

        // 验证设备ID格式
        String[] array = devIdString.split("-");
        if (array.length != 3) {
            showMessage(m_context, R.string.devid_invalid);
            return;
        }

        // 检查设备是否已添加
        DeviceInfo mDeviceInfo = DeviceManager.INSTANCE.findDevice(devIdString);
        // An ID already registered is rejected before any connection attempt, so duplicates never
        // start a bind.
        if (mDeviceInfo != null) {
            showMessage(m_context, R.string.device_exists);
            return;
        }

        // 如果昵称为空，使用设备ID的第二部分
        if(nickName.isEmpty()){
            // findDevice has just returned null and the ID has three parts, so this always yields
            // the middle part. For example "AB-1234-CD" gives the name "1234".
            nickName = resolveDeviceName(devIdString);
        }
        name = nickName;

        //密码为空检查
        if(devPass.isEmpty()){
            showMessage(m_context, R.string.hint_pwd);
            return;
        }

        // The progress dialog is shown before any async work starts; showError dismisses it on
        // failure.
        mDialog.showMessage(m_context, null);
        // These fields are set before the receiver is registered and connectDevice runs, so the
        // first broadcast for this ID already matches. Setting bindState to 4 moves it off 0, so
        // the receiver cases stop ignoring broadcasts.
        deviceId = devIdString;
        deviceName = name;
        devicePassword = devPass;
        deviceExtra = extraField;
        bindState = 4; // 设置初始状态

        // The receiver is registered only once per start; onStop unregisters it and clears the
        // field. From SDK 26 the receiver is registered with RECEIVER_NOT_EXPORTED.
        if(actionReceiver == null){
            actionReceiver = new ActionReceiver();
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("LuDeviceStateUpdateIntentAction");
            intentFilter.addAction("com.welteren.gcd10000.RET_AUTH");
            intentFilter.addAction("com.welteren.gcd10000.RET_AUTHV2");
            intentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
            if (Build.VERSION.SDK_INT >= 26) {
                m_context.registerReceiver(actionReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
            } else {
                m_context.registerReceiver(actionReceiver, intentFilter);
            }
        }
        // 设置待处理的添加请求
        AppState appState = AppState.instance;
        // The pending ID, password and extra are published to AppState before the connection
        // starts. The success handler later clears pendingFlag and pendingId.
        appState.pendingId = devIdString;
        appState.pendingFlag = true;
        appState.pendingPassword = devPass;
        appState.pendingExtra = extraField;

        // 开始连接设备
        DeviceManager.INSTANCE.connectDevice(devIdString);
    }

    // 处理绑定结果
    @Override
    public final void handleMessage(Message msg) {
        // Switches on the message codes posted to mUIHandler throughout this class. 110 carries a
        // host query result, 111 carries an add result code in arg1 and a name in obj, and 112
        // carries error text in obj.
        super.handleMessage(msg);
        switch (msg.what) {
            case 110: {
                // 来自queryHost的结果
                if (msg.arg1 == 200) {
                    // With code 200, obj is the JSONObject from queryHost. Its "account" value is
                    // formatted into the encrypt_found text and shown through showError, which
                    // ends the flow. Any other code shows encrypt_notfound.
                    JSONObject resp = (JSONObject) msg.obj;
                    try {
                        String encrypt = resp.getString("account");

                        String  tarString = getString(R.string.encrypt_found),
                                errorString = String.format(Locale.ENGLISH, tarString, encrypt);
                        showError(errorString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showError(getString(R.string.encrypt_notfound));
                }
                break;
            }
            case 111: {
                // 设备添加成功
                int res = msg.arg1;
                // arg1 is the result code. A non-200 code, for example one returned by addDevice,
                // is shown as add_device_error and skips every success step.
                if (res != 200) {
                    showError(getString(R.string.add_device_error));
                    break;
                }

                // State 10 makes the RET_AUTH and state-update cases ignore further broadcasts for
                // this device.
                bindState = 10; // 完成状态

                String tip = String.format(
                        Locale.ENGLISH,
                        getString(com.zaltatia.ipc.R.string.add_added),
                        (String) msg.obj);

                // 清理资源
                AppState appState = AppState.instance;
                appState.pendingFlag = false;
                appState.pendingId = null;

                // 设置初始状态
                DeviceStore.clearDeviceData(m_context, deviceId);
                DeviceInfo mDeviceInfo = DeviceManager.INSTANCE.findDevice(deviceId);
                if (mDeviceInfo != null) {
                    mDeviceInfo.setSubscribeState(m_context, 0);
                } else {
                    DeviceStore.setSubscribeState(m_context, deviceId, false);
                }

                String  devid = deviceId;
                // Only the auto-bind shared path creates timeSyncHelper, so other paths skip the
                // time push.
                if (timeSyncHelper != null) {
                    Date currentTime = new Date(System.currentTimeMillis());
                    String  date = l_2.y0(currentTime, "yyyyMMdd");
                    String mTime = l_2.y0(currentTime, "HHmmss");

                    // The raw offset in milliseconds is turned into seconds and excludes daylight
                    // saving. For UTC+8 this gives 28800000 / 1000 = 28800.
                    int timeZoneOffset = TimeZone.getDefault().getRawOffset() / 1000;
                    timeSyncHelper.setTimeZoneOffset(timeZoneOffset);
                    timeSyncHelper.setEnabled(true);

                    // 配置NTP
                    String cmd = "PUT /System/NTP\r\n\r\n" + timeSyncHelper.toTimeSyncXml(false);
                    // Each command is a request line, a blank line and an XML body. The NTP PUT is
                    // sent before the Time PUT.
                    DevicesManage.getInstance().cmd902(devid, cmd, "");

                    // 配置系统时间
                    cmd = "PUT /System/Time\r\n\r\n" + timeSyncHelper.toSystemTimeXml(date, mTime);
                    DevicesManage.getInstance().cmd902(devid, cmd, "");
                }

                // 延迟1秒执行
                mUIHandler.postDelayed(new ManualAddConfirmTask(Gran_ManualAddActivity.this, tip), 1000);
                break;
            }
            case 112: // 错误处理
                // Only obj is read here; arg2 is not used by this handler.
                showError((String) msg.obj);
                break;
        }
    }

    /**
     * Resetting deviceId to null and bindState to 0 makes every receiver case ignore later
     * broadcasts for this attempt. The dialog cannot be cancelled and is given a
     * NoopDialogListener.
     */
    public final void showError(String errorMessage){
        // 出错时重置状态并提示
        mDialog.dismiss();
        deviceId = null;
        bindState = 0;
        AppUtil.showNonCancelableDialog(m_context, getString(R.string.error), errorMessage, new NoopDialogListener(Gran_ManualAddActivity.this));
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when confirm was never pressed; the exception is swallowed.
            // While the search screen or any other screen covers this one, broadcasts for a
            // running add are not received.
            m_context.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            // 未注册时忽略
        }
        actionReceiver = null;
    }

    /**
     * Called from the RET_AUTH case while stateLock is held. A DeviceShared or AutoBind extra
     * counts only when it equals "1", and an absent extra counts as false.
     */
    public final void handleBindRequest(String deviceId, Intent intent) {
        // 解析参数
        String deviceShared = intent.getStringExtra("DeviceShared");
        String autoBind = intent.getStringExtra("AutoBind");

        boolean isDeviceShared = deviceShared != null && deviceShared.equals("1");
        boolean deviceAutoBind = autoBind != null && autoBind.equals("1");
        // 自动绑定的共享设备
        if (deviceAutoBind && isDeviceShared) {
            // 更新绑定状态
            bindState = 5;

            //获取设备时间
            timeSyncHelper = new TimeSettings(m_context);
            DevicesManage.getInstance().cmd902(deviceId, "GET /System/Time", "");
            // 获取NTP设置
            DevicesManage.getInstance().cmd902(deviceId, "GET /System/NTP", "");
            // 获取设备绑定配置
            DevicesManage.getInstance().cmd902(deviceId, "GET /System/DeviceBindConfig HTTP/1.1", "");
        } else if (!deviceAutoBind && isDeviceShared) {
            // For a shared device with auto-bind off, the host status is queried on a
            // DeviceLinkTask thread.
            bindState = 5;
            // 非自动绑定的共享设备
            new Thread(new DeviceLinkTask(this, deviceId)).start();
        } else {
            // 普通设备处理
            bindState = 0;
            Thread runnable = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 在子线程中添加设备
                    int result = DeviceManager.INSTANCE.registry.addDevice(deviceId, deviceName, devicePassword, deviceExtra);

                    // 发送结果到主线程
                    Message message = new Message();
                    message.what = 111;
                    message.arg1 = result;
                    message.obj = deviceName;
                    mUIHandler.sendMessage(message);
                }
            });
            runnable.start();
        }
    }

    /**
     * encryptToHost is sent with the device's sCode. On 200, all three encrypts are cleared and
     * the host's sCode is PUT to the device. Unless another path sets an encrypt first, the
     * ResponseStatus reply then finds none and counts as success.
     */
    public final void startBindConfig(final String deviceId, final String sCode) {
        // 绑定配置
        DeviceManager.INSTANCE.registry.encryptToHost(deviceId, deviceName, devicePassword, deviceExtra, sCode, new DeviceManager2.Callback() {
            @Override
            public void onResult(int errorCode, Object data) {
                JSONObject resp = (JSONObject) data;
                if (errorCode == 200) {
                    try {
                        String sCode = resp.getString("sCode");
                        //encrypt初始化
                        oldEncrypt = null;
                        newEncrypt = null;
                        restoredEncrypt = null;
                        //发送完整编码
                        String Cmd = "PUT /System/DeviceBindConfig\r\n\r\n" + String.format(Locale.ENGLISH, "<DeviceBindConfig Version=\"1.0\"><SCode>%s</SCode></DeviceBindConfig>", sCode);
                        DevicesManage.getInstance().cmd902(deviceId, Cmd, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any error code from the host ends the flow through a 112 message with the
                    // generic add error text.
                    Message message = new Message();
                    message.what = 112;
                    message.obj = getString(R.string.add_device_error);
                    message.arg2 = 1;
                    mUIHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Called from the parsing thread when the device reports a valid SCode. On 200, the host's
     * encrypt goes into restoredEncrypt and the two other encrypts are cleared, so the
     * ResponseStatus branch picks state 6 and verifies with it.
     */
    public final void startEncryptBindConfig(final String deviceId, final String sCode) {
        // 绑定配置
        DeviceManager.INSTANCE.registry.resetDevice(deviceId, deviceName, devicePassword, deviceExtra, sCode, new DeviceManager2.Callback() {
            @Override
            public void onResult(int errorCode, Object data) {
                JSONObject resp = (JSONObject) data;
                if (errorCode == 200) {
                    try {
                        String sCode = resp.getString("sCode");
                        //encrypt初始化
                        oldEncrypt = null;
                        newEncrypt = null;
                        restoredEncrypt = resp.getString("encrypt");
                        //发送复位后scode
                        String Cmd = "PUT /System/DeviceBindConfig\r\n\r\n" + String.format(Locale.ENGLISH, "<DeviceBindConfig Version=\"1.0\"><SCode>%s</SCode></DeviceBindConfig>", sCode);
                        DevicesManage.getInstance().cmd902(deviceId, Cmd, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Message message = new Message();
                    message.what = 112;
                    message.obj = getString(R.string.add_device_error);
                    message.arg2 = 1;
                    mUIHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * A static nested class, so it holds the activity through an explicit reference. It carries
     * the activity and device ID into the worker thread.
     */
    private static class DeviceLinkTask implements Runnable {
        private final Gran_ManualAddActivity activity;
        private final String deviceId;

        public DeviceLinkTask(Gran_ManualAddActivity activity, String deviceId) {
            this.activity = activity;
            this.deviceId = deviceId;
        }

        @Override
        public void run() {
            // The status answer goes to DeviceFetchCallback, which reaches the activity back
            // through this task.
            DeviceManager.INSTANCE.registry.queryHostStatus(deviceId, new DeviceFetchCallback(this));
        }
    }


    // ===============================
    // 回调类定义
    // ===============================

    private static class DeviceFetchCallback implements DeviceManager2.Callback {
        private final DeviceLinkTask linkTask;

        public DeviceFetchCallback(DeviceLinkTask linkTask) {
            this.linkTask = linkTask;
        }

        @Override
        public void onResult(int i, Object o) {
            // On 200, o is an Integer code. 1 or 2 queries the host, and the result is re-posted
            // as 110. 3 adds the device and binds it to the host. 4 posts a fixed error text. Any
            // other value posts nothing. A non-200 result posts the generic error.
            if (i == 200) {
                // Unboxing requires o to be an Integer; any other type throws ClassCastException.
                int res_algorithm = (int) o;
                if(res_algorithm == 1 || res_algorithm == 2){
                    // Each handled outcome first drops bindState to 0, so broadcasts arriving
                    // while the result is shown are ignored.
                    linkTask.activity.bindState = 0;
                    DeviceManager.INSTANCE.registry.queryHost(linkTask.deviceId, new DeviceMessageCallback(this));
                }else if(res_algorithm == 3){
                    linkTask.activity.bindState = 0;
                    final int errorCode = DeviceManager.INSTANCE.registry.addDevice(linkTask.deviceId, linkTask.activity.deviceName, linkTask.activity.devicePassword, linkTask.activity.deviceExtra);
                    // bindDeviceToHost runs only after addDevice returned 200. The code is posted
                    // either way, so handleMessage shows add_device_error for any other value.
                    if (errorCode == 200) {
                        // 绑定设备
                        DeviceManager.INSTANCE.registry.bindDeviceToHost(linkTask.deviceId);
                    }
                    Message message = new Message();
                    message.what = 111;
                    message.arg1 = errorCode;
                    message.obj = linkTask.activity.deviceName;
                    linkTask.activity.mUIHandler.sendMessage(message);
                }else if(res_algorithm == 4){
                    linkTask.activity.bindState = 0;
                    String string = "主人再次添加设备吗？不可能吧？";
                    Message message = new Message();
                    message.what = 112;
                    message.obj = string;
                    message.arg2 = 1;
                    linkTask.activity.mUIHandler.sendMessage(message);
                }
            } else {
                linkTask.activity.bindState = 0;
                Message message = new Message();
                message.what = 112;
                message.obj = linkTask.activity.getString(R.string.add_device_error);
                message.arg2 = 1;
                linkTask.activity.mUIHandler.sendMessage(message);
            }
        }
    }

    /**
     * Forwards the queryHost result unchanged as message 110, with the code in arg1 and the
     * payload in obj. handleMessage reads obj as a JSONObject only when the code is 200.
     */
    private static class DeviceMessageCallback implements DeviceManager2.Callback{

        private final DeviceFetchCallback fetchCallback;

        public DeviceMessageCallback(DeviceFetchCallback fetchCallback) {
            this.fetchCallback = fetchCallback;
        }

        @Override
        public void onResult(int i, Object o) {
            Message message = new Message();
            message.what = 110;
            message.arg1 = i;
            message.obj = o;
            // The activity is reached through the chain fetchCallback, then linkTask, then
            // activity, because both callback classes are static.
            this.fetchCallback.linkTask.activity.mUIHandler.sendMessage(message);
        }
    }
}
