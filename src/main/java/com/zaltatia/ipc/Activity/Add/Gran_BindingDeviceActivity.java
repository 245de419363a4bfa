/*
 * Drives the binding of a newly provisioned camera to the user's account and shows progress in
 * three step views. A one-second timer, a broadcast receiver for device SDK replies and background
 * threads all advance one shared bindingState under lock. Their outcomes are posted as messages to
 * mUIHandler and handled in handleMessage. Success passes through state 9, where a device state
 * update triggers clock sync, and then state 10; any failure runs finishWithFailure. Both outcomes
 * open the result screen with request code 1111. configWay selects a BLE start in onCreate, an
 * AP-mode Wi-Fi handoff, or a plain connect.
 */
package com.zaltatia.ipc.Activity.Add;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.welteren.gcd10000.core.entity.NetworkVO;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_BindingDeviceStateView;

import logging.Logger;

import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import app.devicebind.BindingStatusCallback;
import app.devicebind.VerifyNewEncryptTask;
import app.devicebind.VerifyOldEncryptTask;

import app.clock.TimeSettings;

import app.device.AppState;
import app.device.BleConnectionManager;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;

import codec.ByteEncoder;

import databinding.BindingDeviceLayout;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class Gran_BindingDeviceActivity extends BaseActivity {
    /**
     * Values of bindingState, which are not numbered in step order. States 6, 7 and 8 record which
     * encrypt value is being verified, and only 4, 5, 9 and 10 change the step views in
     * setBindingState.
     */
    private static final int BINDING_STATE_NONE = 0;
    private static final int BINDING_STATE_CONNECTED = 1;
    private static final int BINDING_STATE_VERIFY_DEV_AP = 2;
    private static final int BINDING_STATE_VERIFY_DEV_WIFI = 3;
    private static final int BINDING_STATE_VERIFY_SUCC_DEV_AP = 4;
    private static final int BINDING_STATE_VERIFY_SUCC_DEV_WIFI = 5;
    private static final int BINDING_STATE_BIND_SUCC = 9;
    private static final int BINDING_STATE_SYNCING_SUCC = 10;
    private static final int BINDING_STATE_FAILED = 11;
    private static final int BINDING_STATE_VERIFY_SUCC_DEV_WIFI_3  = 6;
    private static final int BINDING_STATE_VERIFY_SUCC_DEV_WIFI_INIT_4 = 7;
    private static final int BINDING_STATE_VERIFY_SUCC_DEV_WIFI_RESET_4 = 8;
    /**
     * Budget in timer ticks. With startTimer(1000) each tick is one second, so a bind gets 120
     * seconds before timerAction reports a timeout.
     */
    private static final int ADDDEVICE_TIMEOUT = 120;
    /**
     * The what code of the message that leads to clock sync and the success screen. 110, 111 and
     * 112 are the other codes handleMessage acts on.
     */
    private static final int BIND_SUCC = 114;


    /**
     * Holds the views found in onCreate; it is only set once all nine views were found.
     */
    public BindingDeviceLayout bindingLayout;
    /**
     * Registered in onCreate and set to null each time it is unregistered, so the null check in
     * onCreate registers at most one receiver.
     */
    public DeviceStateReceiver stateReceiver = null;

    /**
     * Shared BLE session from the BleConnectionManager singleton; this class only uses it when
     * configWay is 0.
     */
    public BleConnectionManager bleSession;
    /**
     * Collects the device's NTP and Time XML in the config reply branch, and writes updated values
     * back in the BIND_SUCC case.
     */
    public TimeSettings timeSync;
    /**
     * Ticks counted by timerAction. handleMessage sets it to 60 on a successful add, so that 60
     * seconds remain.
     */
    public int elapsedSeconds;

    /**
     * Guards bindingState and the decisions taken from the timer, the receiver and its background
     * threads, so that a transition and its follow-up call happen together.
     */
    public Object lock = new Object();
    /**
     * Taken from AppState once at construction and refreshed by the QR-code broadcast. Broadcasts
     * for any other device id are ignored.
     */
    public String deviceId = AppState.instance.deviceId;
    /**
     * MAC of the device's wireless interface, found in the network config reply and reused in
     * setWifiInfo.
     */
    public String wifiMac = null;
    public int bindingState = 0;
    /**
     * Credentials for the second verification. Whichever one is non-null when the bind config
     * reply arrives selects state 7, 8 or 6, checked in that order.
     */
    public String oldEncrypt, newEncrypt, resetEncrypt;

    /**
     * Creates the shared BLE session on first use; later activities reuse the same instance and
     * its fields.
     */
    public Gran_BindingDeviceActivity() {

        if (BleConnectionManager.instance == null) {
            BleConnectionManager.instance = new BleConnectionManager();
        }
        bleSession = BleConnectionManager.instance;

        newEncrypt = oldEncrypt = resetEncrypt = null;
    }

    /**
     * Failure exit used by every error path. It detaches from the device and clears the pending
     * device id. In configWay 2 it rebuilds all SDK sessions on this thread, in the same
     * deinit-then-init order as ReinitDevicesTask. It then opens the result screen with isSucceed
     * false.
     */
    public final void finishWithFailure() {
        // unregisterReceiver throws for a receiver that is not registered. The exception is
        // swallowed, so a repeated failure, or a failure after BIND_SUCC already unregistered the
        // receiver, does not crash.
        try {m_context.unregisterReceiver(stateReceiver);} catch (Exception e){}
        stateReceiver = null;
        DeviceManager.instance.disconnectDevice2(deviceId);
        AppState.instance.deviceId = null;
        if (AppState.instance.configWay == 2) {
            DevicesManage.getInstance().deinitAll();
            DevicesManage.getInstance().initAll();
            DeviceManager.instance.refreshConnections(true);
        }
        // State 11 has no step-view mapping, so the views keep their last look. It makes the
        // state-gated broadcast branches ignore later replies.
        setBindingState(BINDING_STATE_FAILED);
        stopTimer();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSucceed", false);
        // Request code 1111 ties the result screen back to onActivityResult.
        AppUtil.startActivityForResult(Gran_BindingDeviceActivity.this, Gran_BindingDeviceResultActivity.class, bundle, 1111);
    }

    /**
     * Stores the state at once on the calling thread, then updates the step views on the UI
     * thread. The runnable reads the field when it runs, so if the state changes again before
     * then, the views show the newer value. States without a branch here (0 to 3, 6 to 8 and 11)
     * leave the views unchanged.
     */
    public final void setBindingState(int state) {
        bindingState = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Gran_BindingDeviceStateView.BindingState none =
                        Gran_BindingDeviceStateView.BindingState.LuBindingState_none;
                Gran_BindingDeviceStateView.BindingState success =
                        Gran_BindingDeviceStateView.BindingState.LuBindingState_ok;
                Gran_BindingDeviceStateView.BindingState doing =
                        Gran_BindingDeviceStateView.BindingState.LuBindingState_doing;
                // State 4 shows verification under way. State 5 marks step one done, state 9 marks
                // two steps done with step three running, and state 10 marks all three done.
                if (bindingState == BINDING_STATE_VERIFY_SUCC_DEV_AP) {
                    ((Gran_BindingDeviceStateView) bindingLayout.stepOne).setState(doing);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepTwo).setState(none);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepThree).setState(none);
                }
                else if (bindingState == BINDING_STATE_VERIFY_SUCC_DEV_WIFI) {
                    ((Gran_BindingDeviceStateView) bindingLayout.stepOne).setState(success);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepTwo).setState(doing);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepThree).setState(none);
                }
                else if (bindingState == BINDING_STATE_BIND_SUCC) {
                    ((Gran_BindingDeviceStateView) bindingLayout.stepOne).setState(success);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepTwo).setState(success);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepThree).setState(doing);
                }
                else if (bindingState == BINDING_STATE_SYNCING_SUCC) {
                    ((Gran_BindingDeviceStateView) bindingLayout.stepOne).setState(success);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepTwo).setState(success);
                    ((Gran_BindingDeviceStateView) bindingLayout.stepThree).setState(success);
                }
            }
        });
    }

    /**
     * Used when the device already reports a valid SCode. The server returns a new sCode and a
     * reset encrypt. Keeping only resetEncrypt makes the later bind config reply verify in state
     * 6. The state stays 5 as set by the caller, so that reply is accepted.
     */
    public final void requestResetBind(final String deviceId, final String serialNumber) {
        DeviceManager.instance.registry.resetDevice(deviceId, resolveDeviceName(deviceId), "admin", "",
                serialNumber, new DeviceManager2.Callback() {
                    @Override
                    public void onResult(int ret, Object data) {
                        JSONObject obj = (JSONObject) data;
                        // Any status other than 200 becomes a 112 message, which ends in
                        // finishWithFailure.
                        if (ret == 200) {
                            try {
                                String scode = obj.getString("sCode");
                                oldEncrypt = newEncrypt = null;
                                resetEncrypt = obj.getString("encrypt");
                                // The command is an HTTP-style request line, a blank line and an
                                // XML body. With sCode abc, the body is <DeviceBindConfig
                                // Version="1.0"><SCode>abc</SCode></DeviceBindConfig>.
                                String cmd = "PUT /System/DeviceBindConfig\r\n\r\n";
                                cmd += String.format(Locale.ENGLISH, "<DeviceBindConfig Version=\"1.0\"><SCode>%s</SCode></DeviceBindConfig>", scode);
                                // The device's reply arrives as a ResponseStatus document through
                                // the config-by-HTTP broadcast.
                                DevicesManage.getInstance().cmd902(deviceId, cmd, "");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.obj = getString(R.string.network_fail);
                            msg.arg2 = 1;
                            mUIHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Sends the same request as requestResetBind, but through encryptToHost and with all three
     * encrypt fields cleared. With none of them set, a success reply to the PUT goes straight to
     * message 111 with 200.
     */
    public final void requestBindConfig(final String deviceId, final String serialNumber) {
        String deviceName = resolveDeviceName(deviceId);
        DeviceManager.instance.registry.encryptToHost(deviceId, deviceName, "admin", "", serialNumber,
                new DeviceManager2.Callback() {
                    @Override
                    public void onResult(int ret, Object data) {
                        JSONObject obj = (JSONObject) data;
                        if (ret == 200) {
                            try {
                                String scode = obj.getString("sCode");
                                oldEncrypt = newEncrypt = null;
                                resetEncrypt = null;
                                // The PUT's reply is acted on in state 5 (see the ResponseStatus branch).
                                bindingState = BINDING_STATE_VERIFY_SUCC_DEV_WIFI;
                                String cmd = "PUT /System/DeviceBindConfig\r\n\r\n";
                                cmd += String.format(Locale.ENGLISH, "<DeviceBindConfig Version=\"1.0\"><SCode>%s</SCode></DeviceBindConfig>", scode);
                                DevicesManage.getInstance().cmd902(deviceId, cmd, "");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.obj = getString(R.string.network_fail);
                            msg.arg2 = 1;
                            mUIHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Handles a successful RET_AUTH in remote mode by reading the DeviceShared and AutoBind
     * extras. Each is true only when it is exactly "1", and a missing extra counts as false. The
     * three branches cover every combination, so exactly one runs. The method works on the field
     * this.deviceId, which the receiver also passes as the parameter.
     */
    public final void onAuthResult(final String deviceId, Intent intent) {
        String deviceSharedValue = intent.getStringExtra("DeviceShared");
        String autoBindValue = intent.getStringExtra("AutoBind");
        boolean bDevShared = (deviceSharedValue != null && deviceSharedValue.equals("1"));
        boolean bAutoBind = (autoBindValue != null && autoBindValue.equals("1"));
        // Shared with auto-bind: asks the device for its clock, NTP and bind config. The replies
        // return through the config-by-HTTP broadcast, and the bind config reply continues the
        // bind there.
        if (bDevShared && bAutoBind) {
            DevicesManage.getInstance().cmd902(this.deviceId, "GET /System/Time", "");
            DevicesManage.getInstance().cmd902(this.deviceId, "GET /System/NTP", "");
            DevicesManage.getInstance().cmd902(this.deviceId, "GET /System/DeviceBindConfig HTTP/1.1", "");
        } else if (!bDevShared) {
            // Not shared: the device is added to the account directly. The timer is stopped first,
            // so no timeout fires during the blocking addDevice call, which runs off the UI
            // thread.
            setBindingState(BINDING_STATE_VERIFY_SUCC_DEV_WIFI);
            stopTimer();
            final String deviceName = resolveDeviceName(this.deviceId);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // addDevice returns a status code that handleMessage reads from arg1; 200 and
                    // 2202 count as success.
                    int ret = DeviceManager2.INSTANCE.addDevice(Gran_BindingDeviceActivity.this.deviceId, deviceName,
                            "admin", "");
                    Message msg = new Message();
                    msg.what = 111;
                    msg.arg1 = ret;
                    msg.obj = deviceName;
                    mUIHandler.sendMessage(msg);
                }
            }).start();
        } else if (bDevShared && !bAutoBind) {
            // Shared without auto-bind: the host status returned by the server decides the
            // outcome.
            setBindingState(BINDING_STATE_VERIFY_SUCC_DEV_WIFI);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceManager2.INSTANCE.queryHostStatus(Gran_BindingDeviceActivity.this.deviceId, new DeviceManager2.Callback() {
                        @Override
                        public void onResult(int ret, Object data) {
                            if (ret == 200) {
                                int status = (int) data;
                                // Statuses 1 and 2 lead to a host lookup posted as message 110,
                                // which handleMessage always ends with finishWithFailure.
                                if (status == 1 || status == 2) {
                                    DeviceManager2.INSTANCE.queryHost(Gran_BindingDeviceActivity.this.deviceId, new DeviceManager2.Callback() {
                                        @Override
                                        public void onResult(int ret, Object data) {
                                            Message msg = new Message();
                                            msg.what = 110;
                                            msg.arg1 = ret;
                                            msg.obj = data;
                                            mUIHandler.sendMessage(msg);
                                        }
                                    });
                                } else if (status == 3) {
                                    // Status 3: the device is added, and bound to the host only
                                    // when the add returns 200. The add result is reported either
                                    // way.
                                    String deviceName = resolveDeviceName(Gran_BindingDeviceActivity.this.deviceId);
                                    int ret2 = DeviceManager2.INSTANCE.addDevice(Gran_BindingDeviceActivity.this.deviceId,deviceName,"admin","");
                                    if (ret2 == 200) {
                                        DeviceManager2.INSTANCE.bindDeviceToHost(Gran_BindingDeviceActivity.this.deviceId);
                                    }

                                    Message msg = new Message();
                                    msg.what = 111;
                                    msg.arg1 = ret2;
                                    msg.obj = deviceName;
                                    mUIHandler.sendMessage(msg);
                                } else if (status == 4){
                                    // Status 4 ends as a failure.
                                    Message msg = new Message();
                                    msg.what = 112;
                                    msg.obj = "主人再次添加设备吗？不可能吧？";
                                    msg.arg2 = 1;
                                    mUIHandler.sendMessage(msg);
                                }
                            }
                            else {
                                // A failed status query is reported as a network failure.
                                Message msg = new Message();
                                msg.what = 112;
                                msg.obj = getString(R.string.network_fail);
                                msg.arg2 = 1;
                                mUIHandler.sendMessage(msg);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Prefers the alias of a device already known to DeviceManager, used as found. Otherwise an id
     * with exactly two dashes yields its middle part; for example, AB-123456-CD gives 123456. Any
     * other id is returned unchanged.
     */
    public final String resolveDeviceName(String deviceId) {
        String deviceName = deviceId;
        DeviceInfo info = DeviceManager.instance.findDevice(deviceId);
        if (info != null) {
            deviceName = info.alias;
        }
        else {
            String []parts = deviceId.split("-");
            if (parts.length == 3) deviceName = parts[1];
        }
        return deviceName;
    }

    /**
     * Local path, used when not in remote mode: saves the device with the fixed admin account and
     * an empty password, then reports success (111 with 200) without any server call.
     */
    public final void bindNewDevice(final String deviceId) {
        String deviceName = resolveDeviceName(deviceId);
        DeviceInfo device = new DeviceInfo(m_context);
        device.configure(m_context, deviceId, deviceName, "admin", "", 0);
        DeviceManager.instance.registry.saveDevice(device);
        Message msg = new Message();
        msg.what = 111;
        msg.arg1 = 200;
        msg.obj = deviceName;
        mUIHandler.sendMessage(msg);
    }

    /**
     * Only request 1111 with a positive result code closes this screen. RESULT_OK (-1) and
     * RESULT_CANCELED (0) are not positive, so such returns leave it open.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        if (requestCode == 1111 && resultCode > 0) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Builds the layout by hand, registers the receiver, then starts the one-second timer that
     * drives the flow. Registration comes before startTimer, so replies to the connections started
     * by the first tick already find the receiver.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492896, null, false);
        // each required child is looked up in turn; the first one missing is reported
        int missingId = 2131296625;
        ImageView icon = (ImageView) l_2.Q(view, missingId);
        if (icon != null) {
            missingId = 2131296630;
            ImageView spinner = (ImageView) l_2.Q(view, missingId);
            if (spinner != null) {
                missingId = 2131296690;
                LinearLayout stepsLayout = (LinearLayout) l_2.Q(view, missingId);
                if (stepsLayout != null) {
                    missingId = 2131297024;
                    TextView titleText = (TextView) l_2.Q(view, missingId);
                    if (titleText != null) {
                        missingId = 2131297061;
                        TextView tipText = (TextView) l_2.Q(view, missingId);
                        if (tipText != null) {
                            missingId = 2131297084;
                            Gran_BindingDeviceStateView firstStepView = (Gran_BindingDeviceStateView) l_2.Q(view, missingId);
                            if (firstStepView != null) {
                                missingId = 2131297086;
                                Gran_BindingDeviceStateView secondStepView = (Gran_BindingDeviceStateView) l_2.Q(view, missingId);
                                if (secondStepView != null) {
                                    missingId = 2131297087;
                                    Gran_BindingDeviceStateView thirdStepView = (Gran_BindingDeviceStateView) l_2.Q(view, missingId);
                                    if (thirdStepView != null) {
                                        // All nine views were found; only on this path is
                                        // bindingLayout set and the method returns early.
                                        bindingLayout = new BindingDeviceLayout((RelativeLayout) view, icon, spinner,
                                                stepsLayout, titleText, tipText, firstStepView, secondStepView, thirdStepView);
                                        setContentView(bindingLayout.getRoot());
                                        applayCustomActionBar("");
                                        translucentStatusBar();
                                        // setupSubviews offsets the root by the status bar height,
                                        // because translucentStatusBar lets the content start
                                        // under the status bar.
                                        setupSubviews();

                                        if (stateReceiver == null) {
                                            stateReceiver = new DeviceStateReceiver();
                                            IntentFilter filter = new IntentFilter();
                                            filter.addAction("LuDeviceStateUpdateIntentAction");
                                            filter.addAction("com.welteren.gcd10000.RET_AUTH");
                                            filter.addAction("com.welteren.gcd10000.RET_AUTHV2");
                                            filter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
                                            filter.addAction("com.welteren.gcd10000.RET_GET_NETCFG");
                                            filter.addAction("com.welteren.gcd10000.RET_GET_WIFI_INFO");
                                            filter.addAction("g_qrcodeFindDeviceIntentAction");
                                            // From API 26 the overload taking a flag is used,
                                            // passing RECEIVER_NOT_EXPORTED so that the receiver
                                            // gets only this app's broadcasts where the platform
                                            // applies the flag.
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                                m_context.registerReceiver(stateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                                            }else {
                                                m_context.registerReceiver(stateReceiver, filter);
                                            }
                                        }
                                        startTimer(1000);
                                        // Created here, but filled only by config replies, which
                                        // come later in the flow.
                                        timeSync = new TimeSettings(m_context);
                                        AppState.instance.pendingFlag = false;
                                        // BLE provisioning: the Wi-Fi SSID and password are
                                        // encoded with ByteEncoder and stored on the shared
                                        // session before the BLE connection to the stored MAC
                                        // starts.
                                        if (AppState.instance.configWay == 0) {
                                            ByteEncoder encoder = ByteEncoder.INSTANCE;
                                            // getBytes() and new String(byte[]) both use the
                                            // platform default charset.
                                            bleSession.wifiSsid = new String(encoder.encode(AppState.instance.ssid.getBytes()));
                                            bleSession.wifiPassword = new String(encoder.encode(AppState.instance.password.getBytes()));
                                            bleSession.bleManager.connectBle(bleSession.state.getMac());
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a view lookup failed; missingId then holds the id of the view that was
        // missing.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Runs on the UI thread for each message posted by the timer, the receiver and the server
     * callbacks.
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 111:
                // The device was added. Setting elapsedSeconds to 120 - 60 and restarting the
                // timer gives 60 more seconds for the device to report a usable state. The
                // state-update branch turns such a state into BIND_SUCC while in state 9.
                if (msg.arg1 == 200 || msg.arg1 == 2202) {
                    elapsedSeconds = ADDDEVICE_TIMEOUT - 60;
                    stopTimer();
                    startTimer(1000);
                    setBindingState(BINDING_STATE_BIND_SUCC);
                    // The pending id and the stored device data are cleared. this.deviceId is
                    // kept, because later state updates are matched against it.
                    AppState.instance.deviceId = null;
                    DeviceStore.clearDeviceData(m_context, deviceId);
                    DeviceInfo device = DeviceManager.instance.findDevice(deviceId);
                    // A known device resets its own subscribe state; otherwise the flag is cleared
                    // in the store by id.
                    if (device != null) {
                        device.setSubscribeState(m_context, 0);
                    } else {
                        DeviceStore.setSubscribeState(m_context, deviceId, false);
                    }
                    // In AP mode all SDK sessions are rebuilt off the UI thread; in other modes
                    // only this device is disconnected.
                    if (AppState.instance.configWay == 2) {
                        new Thread(new ReinitDevicesTask()).start();
                    }
                    else {
                        DeviceManager.instance.disconnectDevice2(deviceId);
                    }
                } else {
                    // Any other add status fails the bind.
                    String str = getString(R.string.network_fail);
                    finishWithFailure();
                }
                break;
            // Generic failure; msg.obj carries the reason text from the sender.
            case 112:
                String str = (String) msg.obj;
                finishWithFailure();
                break;
            // Host lookup result for a device that is already bound: both the 200 outcome and the
            // error outcome end the bind as failed. A reply without an account field only prints
            // the exception.
            case 110:
                if (msg.arg1 == 200) {
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String account = obj.getString("account");
                        String str2 = String.format(Locale.ENGLISH, getString(R.string.add_bind_alert2), account);
                        finishWithFailure();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String str2 = getString(R.string.network_fail);
                    finishWithFailure();
                }
                break;
            // Final step: stops listening and timing and marks all steps done. When the NTP and
            // Time XML were both read earlier, it writes the phone's zone and clock back to the
            // device.
            case BIND_SUCC:
                try {m_context.unregisterReceiver(stateReceiver);} catch (Exception e){}
                stateReceiver = null;
                AppState.instance.deviceId = null;
                setBindingState(BINDING_STATE_SYNCING_SUCC);
                stopTimer();
                TimeZone tz = TimeZone.getDefault();
                Date date = new Date(System.currentTimeMillis());
                String localDate = l_2.y0(date, "yyyyMMdd");
                String localTime = l_2.y0(date, "HHmmss");
                // getRawOffset is in milliseconds and excludes daylight saving. UTC+8 gives
                // 28800000, which is passed on as 28800 seconds.
                int rawOffset = tz.getRawOffset();
                timeSync.setTimeZoneOffset(rawOffset / 1000);
                // Only the auto-bind path reads the device's NTP and Time settings; without them
                // there is nothing to write back.
                if (timeSync.timeSyncXml != null && timeSync.systemTimeXml != null) {
                    String cmd = "PUT /System/NTP\r\n\r\n";
                    cmd += timeSync.toTimeSyncXml(true);
                    DevicesManage.getInstance().cmd902(this.deviceId, cmd, "");
                    cmd = "PUT /System/Time\r\n\r\n";
                    cmd += timeSync.toSystemTimeXml(localDate, localTime);
                    DevicesManage.getInstance().cmd902(this.deviceId, cmd, "");
                }

                Bundle bundle = new Bundle();
                bundle.putBoolean("isSucceed", true);
                bundle.putString("devid", deviceId);
                // The success screen receives the device id as devid.
                AppUtil.startActivityForResult(Gran_BindingDeviceActivity.this, Gran_BindingDeviceResultActivity.class, bundle, 1111);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the reply to verificationV2. It locks on the activity's lock because other threads
     * may change bindingState at the same time. The state at reply time tells which encrypt was
     * just tried: 6 is the reset encrypt, 7 the old one and 8 the new one.
     */
    public static void handleAuthV2Result(Gran_BindingDeviceActivity activity, Intent intent) {
        synchronized (activity.lock) {
            String did = intent.getStringExtra("DID");
            String deviceId = activity.deviceId;
            // Replies for another device, or replies that arrive after the pending id was cleared,
            // are ignored.
            if (deviceId == null || !did.equals(deviceId)) return;
            if (activity.bindingState == BINDING_STATE_NONE) return;
            // A reply to the reset encrypt counts as success without its result being read.
            if (activity.bindingState == BINDING_STATE_VERIFY_SUCC_DEV_WIFI_3) {
                Message msg = new Message();
                msg.what = 111;
                msg.arg1 = 200;
                msg.obj = activity.resolveDeviceName(did);
                activity.mUIHandler.sendMessage(msg);
            } else if (activity.bindingState == BINDING_STATE_VERIFY_SUCC_DEV_WIFI_INIT_4) {
                // The reply must carry a result extra. ok means the old encrypt was accepted, and
                // VerifyOldEncryptTask continues on its own thread.
                if (intent.getStringExtra("result").equals("ok")) {
                    Logger.log(activity.TAG, "旧encrypt鉴权成功，添加设备");
                    new Thread(new VerifyOldEncryptTask(activity, did)).start();
                } else {
                    // Falls back to the new encrypt. The state is switched to 8 before sending, so
                    // the next reply is read as the result for the new encrypt.
                    if (activity.newEncrypt != null) {
                        Logger.log(activity.TAG, "旧encrypt鉴权失败，但是还有新encrypt，继续用新ecrypt鉴权 ");
                        activity.bindingState = BINDING_STATE_VERIFY_SUCC_DEV_WIFI_RESET_4;
                        DevicesManage.getInstance().verificationV2(did, "admin", "",  activity.newEncrypt , "OWN");
                    } else {
                        Logger.log(activity.TAG, "旧encrypt鉴权失败，并且没有新encrypt，提示绑定失败");
                        Message msg = new Message();
                        msg.what = 112;
                        msg.obj = activity.getString(R.string.network_fail);
                        msg.arg2 = 1;
                        activity.mUIHandler.sendMessage(msg);
                    }
                }
            } else if (activity.bindingState == BINDING_STATE_VERIFY_SUCC_DEV_WIFI_RESET_4) {
                if (intent.getStringExtra("result").equals("ok")) {
                    Logger.log(activity.TAG, "新encrypt鉴权成功，添加设备");
                    new Thread(new VerifyNewEncryptTask(activity, did)).start();
                } else {
                    // There is no further fallback: a rejected new encrypt fails with the
                    // binding-fail alert text.
                    Logger.log(activity.TAG, "新encrypt鉴权失败，提示绑定失败，提示用户复位设备");
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = activity.getString(R.string.alert_binding_fail);
                    msg.arg2 = 1;
                    activity.mUIHandler.sendMessage(msg);
                }
            } else {
                // Replies in any other state are only logged.
                Logger.log(activity.TAG, "既不是旧encrypt鉴权，也不是新encrypt鉴权，从何而来？");
            }
        }
    }

    /**
     * When the screen stops in configWay 0, BLE is torn down, but only when the session has a
     * state to read the MAC from.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (AppState.instance.configWay == 0 && bleSession.state != null){
            bleSession.bleManager.onDestroy(bleSession.state.getMac(), bleSession.config, null);
        }
    }

    /**
     * Stops the timer and detaches the receiver. Unregister errors are swallowed because the
     * receiver may already be gone.
     */
    @Override
    public final void onDestroy() {
        stopTimer();
        try {m_context.unregisterReceiver(stateReceiver);} catch (Exception e){}
        stateReceiver = null;
        super.onDestroy();
    }

    /**
     * Called once per timer tick. The remaining seconds are counted outside the lock. If
     * elapsedSeconds is 119 before the tick, seconds becomes 0 and the timeout branch runs.
     */
    @Override
    public final void timerAction() {
        int seconds = ADDDEVICE_TIMEOUT - (++elapsedSeconds);
        synchronized (lock) {
            if (seconds <= 0) {
                stopTimer();
                // In state 5 the timer is stopped while a server step runs, so a timeout in that
                // state is not reported.
                if (bindingState != BINDING_STATE_VERIFY_SUCC_DEV_WIFI) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = getString(R.string.add_timeout);
                    mUIHandler.sendMessage(msg);
                }
            } else {
                // AP mode (configWay 2) has two phases. First the app connects in state 1 and
                // pushes the Wi-Fi settings through the receiver. Then it waits in state 3 for the
                // phone to leave the camera's AP.
                if (AppState.instance.configWay == 2) {
                    if (bindingState == BINDING_STATE_NONE) {
                        // State 1 waits for the receiver to see the device reach state 3 before
                        // its network config is requested.
                        setBindingState(BINDING_STATE_CONNECTED);
                        // The cached state is cleared before the decision. A known device in state
                        // 2 or 3 is connected, any other known device is disconnected, and an
                        // unknown device is connected.
                        DeviceStateManager.INSTANCE.clearDevice(deviceId);
                        DeviceInfo device = DeviceManager.instance.findDevice(deviceId);
                        if (device != null) {
                            int state = DeviceStateManager.INSTANCE.getState(deviceId);
                            if (state == 2 || state == 3) {
                                DeviceManager.instance.connectDevice(deviceId);
                            } else {
                                DeviceManager.instance.disconnectDevice2(deviceId);
                            }
                        } else {
                            DeviceManager.instance.connectDevice(deviceId);
                        }
                    } else if (bindingState == BINDING_STATE_VERIFY_DEV_WIFI) {
                        String currentSSID = AppUtil.getWifiSsid(m_context);
                        // Proceeds only once the phone's SSID no longer equals
                        // AppState.apSsid, the camera's own AP.
                        if (!currentSSID.equals(AppState.instance.apSsid)) {
                            // 切换到验证设备阶段
                            setBindingState(BINDING_STATE_VERIFY_SUCC_DEV_AP);
                            // Uses the same connect rule as state 1. Once the state is 4, a
                            // RET_AUTH reply for this device leads to the account steps.
                            DeviceStateManager.INSTANCE.clearDevice(deviceId);
                            DeviceInfo device = DeviceManager.instance.findDevice(deviceId);
                            if (device != null) {
                                int state = DeviceStateManager.INSTANCE.getState(deviceId);
                                if (state == 2 || state == 3) {
                                    DeviceManager.instance.connectDevice(deviceId);
                                } else {
                                    DeviceManager.instance.disconnectDevice2(deviceId);
                                }
                            } else {
                                DeviceManager.instance.connectDevice(deviceId);
                            }
                        }
                    }
                } else {
                    // Other config ways skip the Wi-Fi handoff: on the first tick with a device
                    // id, the flow goes straight to verification and connects.
                    if (deviceId != null && bindingState == BINDING_STATE_NONE) {
                        // 切换到验证设备阶段
                        setBindingState(BINDING_STATE_VERIFY_SUCC_DEV_AP);
                        DeviceStateManager.INSTANCE.clearDevice(deviceId);
                        DeviceInfo device = DeviceManager.instance.findDevice(deviceId);
                        if (device != null) {
                            int state = DeviceStateManager.INSTANCE.getState(deviceId);
                            if (state == 2 || state == 3) {
                                DeviceManager.instance.connectDevice(deviceId);
                            } else {
                                DeviceManager.instance.disconnectDevice2(deviceId);
                            }
                        } else {
                            DeviceManager.instance.connectDevice(deviceId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the SDK broadcasts registered in onCreate. Each branch checks the device id and the
     * expected state, so stale replies and replies for other devices are dropped.
     */
    public final class DeviceStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Device state changes drive two steps: completion in state 9, and the move from
                // connected to network config in AP mode.
                case "LuDeviceStateUpdateIntentAction": {
                    String did = intent.getStringExtra("devid");
                    synchronized (lock) {
                        if (!did.equals(deviceId)) return;
                        int state = DeviceStateManager.INSTANCE.getState(did);
                        if (bindingState == BINDING_STATE_BIND_SUCC) {
                            // In state 9, states 3, 4 or 6 finish the bind at once. State 2 is
                            // accepted only in the last 20 seconds, that is, once elapsedSeconds
                            // exceeds 100 (120 - 101 = 19).
                            if (state == 3 || state == 4 || state == 6) {
                                mUIHandler.sendEmptyMessage(BIND_SUCC);
                            } else if (state == 2 && ADDDEVICE_TIMEOUT - elapsedSeconds < 20) {
                                mUIHandler.sendEmptyMessage(BIND_SUCC);
                            }
                            // Updates received in state 9 never fall through to the state 1 check.
                            return;
                        }
                        // The device's network config reply continues in the RET_GET_NETCFG
                        // branch.
                        if (bindingState == BINDING_STATE_CONNECTED && state == 3) {
                            setBindingState(BINDING_STATE_VERIFY_DEV_AP);
                            DevicesManage.getInstance().getNetcfg(deviceId);
                        }
                    }

                    break;
                }
                // Login result for the device. It is acted on only in states 4 and 5, and only for
                // the pending id.
                case "com.welteren.gcd10000.RET_AUTH": {
                    synchronized (lock) {
                        if (bindingState != BINDING_STATE_VERIFY_SUCC_DEV_AP &&
                                bindingState != BINDING_STATE_VERIFY_SUCC_DEV_WIFI) {
                            return;
                        }
                        String did = intent.getStringExtra("DID");
                        if (!did.equals(deviceId)) {
                            return;
                        }
                        // State 4 is a wrong password; otherwise remoteMode selects between a cloud
                        // add and local registration.
                        if (DeviceStateManager.INSTANCE.getState(did) == 4) {
                            Message msg = new Message();
                            msg.what = 112;
                            msg.obj = getString(R.string.password_error);
                            mUIHandler.sendMessage(msg);
                        } else if (DeviceManager.instance.registry.remoteMode) {
                            onAuthResult(deviceId, intent);
                        } else {
                            bindNewDevice(deviceId);
                        }
                    }
                    break;
                }
                // The locking for this reply happens inside handleAuthV2Result.
                case "com.welteren.gcd10000.RET_AUTHV2": {
                    handleAuthV2Result(Gran_BindingDeviceActivity.this, intent);
                    break;
                }
                // The device's HTTP-style replies are parsed on a new thread, which takes the lock
                // itself. The intent is read there, after onReceive has returned.
                case "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP": {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                if (bindingState != BINDING_STATE_VERIFY_SUCC_DEV_AP &&
                                        bindingState != BINDING_STATE_VERIFY_SUCC_DEV_WIFI) {
                                    return;
                                }
                                String did = intent.getStringExtra("deviceId");
                                if (!did.equals(deviceId)) return;
                                String http = intent.getStringExtra("http");
                                // Text before the XML declaration, such as the status line and
                                // headers, is cut off; replies without a declaration are ignored.
                                if (http.contains("<?xml")) {
                                    String xml = http.substring(http.indexOf("<?xml"));
                                    SAXReader reader = new SAXReader();
                                    // the XML comes from the device, so external entities are never resolved
                                    reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                                    Element root = null;
                                    try {
                                        // The XML is turned into bytes with the default charset. A
                                        // parse error leaves root null, and the reply is dropped.
                                        ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
                                        Document doc = reader.read(bais);
                                        root = doc.getRootElement();
                                    } catch (DocumentException e) {
                                        e.printStackTrace();
                                    }
                                    if (root != null) {
                                        String rootName = root.getName();
                                        // Child element names become JSON keys that are read
                                        // below, such as SCode, SCodeValid, requestURL and
                                        // statusCode.
                                        JSONObject obj = DeviceManager.instance.xmlToJson(root);
                                        // NTP and Time replies are only stored; BIND_SUCC writes
                                        // them back if both arrived.
                                        if (rootName.equals("NTP")) {
                                            timeSync.setTimeSyncConfig(xml, obj);
                                        } else if (rootName.equals("Time")) {
                                            timeSync.setSystemTimeConfig(xml, obj);
                                        } else if (rootName.equals("DeviceBindConfig")) {
                                            // The bind config reply stops the timer and decides
                                            // the server path. Without a usable SCode, the host
                                            // status callback continues the flow; with one, the
                                            // reset bind is requested.
                                            Logger.log(TAG, "did GET /System/DeviceBindConfig");
                                            setBindingState(BINDING_STATE_VERIFY_SUCC_DEV_WIFI);
                                            stopTimer();
                                            try {
                                                boolean scodeValid = obj.getBoolean("SCodeValid");
                                                String sCode = obj.getString("SCode");
                                                if (!scodeValid || sCode.isEmpty()) {
                                                    DeviceManager2.INSTANCE.queryHostStatus(did, new BindingStatusCallback(Gran_BindingDeviceActivity.this, did));
                                                } else {
                                                    requestResetBind(did, sCode);
                                                }
                                            }
                                            catch (JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                        } else if (rootName.equals("ResponseStatus")) {
                                            // Only the reply to the DeviceBindConfig PUT is acted
                                            // on, and only in state 5. Replies to other PUTs, such
                                            // as NTP and Time, fall through.
                                            try {
                                                String requestURL = obj.getString("requestURL");
                                                String statusCode = obj.getString("statusCode");
                                                if (requestURL.equals("/System/DeviceBindConfig")) {
                                                    if (bindingState != BINDING_STATE_VERIFY_SUCC_DEV_WIFI) return;
                                                    // Status 0 means the PUT was accepted. The first
                                                    // non-null of oldEncrypt, newEncrypt and
                                                    // resetEncrypt is verified. The state is set before
                                                    // sending, so handleAuthV2Result reads the reply as
                                                    // the result for that encrypt.
                                                    if (statusCode.equals("0")) {
                                                        if (oldEncrypt != null) {
                                                            bindingState = BINDING_STATE_VERIFY_SUCC_DEV_WIFI_INIT_4;
                                                            Logger.log(TAG, "DeviceBindConfig响应成功，先用旧encrypt鉴权: ");
                                                            DevicesManage.getInstance().verificationV2(did, "admin", "",  oldEncrypt , "OWN");
                                                        } else if (newEncrypt != null) {
                                                            bindingState = BINDING_STATE_VERIFY_SUCC_DEV_WIFI_RESET_4;
                                                            Logger.log(TAG, "DeviceBindConfig响应成功，没有旧encrypt，先用新encrypt鉴权: ");
                                                            DevicesManage.getInstance().verificationV2(did, "admin", "", newEncrypt , "OWN");
                                                        } else if (resetEncrypt != null) {
                                                            bindingState = BINDING_STATE_VERIFY_SUCC_DEV_WIFI_3;
                                                            Logger.log(TAG, "DeviceBindConfig响应成功，属于复位绑定，用复位encrypt鉴权: ");
                                                            DevicesManage.getInstance().verificationV2(did, "admin", "", resetEncrypt, "OWN");
                                                        } else {
                                                            // With no encrypt to verify, the bind counts as
                                                            // successful.
                                                            Message msg = new Message();
                                                            msg.what = 111;
                                                            msg.arg1 = 200;
                                                            msg.obj = resolveDeviceName(did);
                                                            mUIHandler.sendMessage(msg);
                                                        }
                                                    } else {
                                                        // Any other status fails with the network failure
                                                        // text.
                                                        Message msg = new Message();
                                                        msg.what = 112;
                                                        msg.obj = getString(R.string.network_fail);
                                                        msg.arg2 = 1;
                                                        mUIHandler.sendMessage(msg);
                                                    }
                                                }
                                            } catch (JSONException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }).start();
                    break;
                }
                // AP mode only, in state 2: takes the MAC of the first wireless interface for the
                // Wi-Fi request. If no interface is wireless, no request is sent, and the flow
                // waits until the timer reports a timeout.
                case "com.welteren.gcd10000.RET_GET_NETCFG": {
                    synchronized (lock) {
                        if (AppState.instance.configWay != 2) return;
                        if (bindingState != BINDING_STATE_VERIFY_DEV_AP) return;
                        String did = intent.getStringExtra("DID");
                        if (!did.equals(deviceId)) return;
                        Bundle bundle = intent.getExtras();
                        List<NetworkVO> networks = (List<NetworkVO>) bundle.get("network");
                        for (NetworkVO nwk : networks) {
                            if (nwk.getType().equals("wireless")) {
                                wifiMac = nwk.getMac();
                                break;
                            }
                        }
                        if (wifiMac != null) {
                            DevicesManage.getInstance().getWifiInfo(deviceId, wifiMac);
                        }
                    }
                    break;
                }
                // The device answers with a random challenge. The password is sent as
                // challenge:password run through ByteEncoder; for example, challenge r1 and
                // password pw give r1:pw before encoding.
                case "com.welteren.gcd10000.RET_GET_WIFI_INFO": {
                    synchronized (lock) {
                        if (AppState.instance.configWay != 2) return;
                        if (bindingState != BINDING_STATE_VERIFY_DEV_AP) return;
                        String did = intent.getStringExtra("DID");
                        if (!did.equals(deviceId)) return;
                        String challenge = intent.getStringExtra("random");
                        // State 3 makes the timer watch for the phone leaving the camera's AP.
                        setBindingState(BINDING_STATE_VERIFY_DEV_WIFI);
                        String password = String.format(Locale.ENGLISH,
                                "%s:%s", challenge, AppState.instance.password);
                        byte[] encoded = ByteEncoder.INSTANCE.encode(password.getBytes());
                        // new String(bytes, 0, 0, length) is the deprecated hibyte constructor.
                        // Each byte becomes one char with a high byte of 0, so byte 0xE9 becomes
                        // U+00E9 whatever the default charset.
                        DevicesManage.getInstance().setWifiInfo(deviceId, wifiMac,
                                AppState.instance.ssid, challenge, new String(encoded, 0, 0, encoded.length));
                    }
                    break;
                }
                // Refreshes the id from AppState without taking the lock.
                case "g_qrcodeFindDeviceIntentAction":{
                    deviceId = AppState.instance.deviceId;
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Back navigation shows a non-cancelable alert with only an OK button and no listener; this
     * method itself does not end the bind.
     */
    @Override
    public final void willReturnBack() {
        synchronized (lock) {
            AppUtil.showNonCancelableDialog(m_context, getString(R.string.add_cancle_alert),
                    getString(R.string.alert_btn_ok), null);
        }
    }

    /**
     * Called from onCreate after setContentView, so bindingLayout is already set.
     */
    @Override
    public final void setupSubviews() {
        RelativeLayout.MarginLayoutParams root_layout_params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The top margin equals the status bar offset, because the translucent status bar lets
        // content start under it.
        root_layout_params.setMargins(
                0,
                StatusBarUtil.getDefaultTopOffset(m_context),
                0,
                0
        );
        bindingLayout.root.setLayoutParams(root_layout_params);
        // resetType values other than 1 and 2 keep the icon from the layout.
        if(Gran_ResetDeviceActivity.resetType==1) {
            ((ImageView) bindingLayout.icon).setImageResource(R.drawable.icon_agreement_base_top);
        }else if(Gran_ResetDeviceActivity.resetType==2) {
            ((ImageView) bindingLayout.icon).setImageResource(R.drawable.icon_agreement_wifi_top);
        }

        ((Gran_BindingDeviceStateView) bindingLayout.stepOne).setTitle(R.string.verify_device_step1);
        ((Gran_BindingDeviceStateView) bindingLayout.stepTwo).setTitle(R.string.verify_device_step3);
        ((Gran_BindingDeviceStateView) bindingLayout.stepThree).setTitle(R.string.verify_device_step2);
        ((Gran_BindingDeviceStateView) bindingLayout.stepOne).setState(Gran_BindingDeviceStateView.BindingState.LuBindingState_doing);
        // The spinner's drawable must be an AnimationDrawable, or the cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) bindingLayout.spinner).getDrawable();
        animationDrawable.start();
    }
}
