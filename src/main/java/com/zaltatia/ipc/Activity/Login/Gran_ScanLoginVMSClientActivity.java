/*
 * Drives a scan-to-login confirmation in one of two modes, chosen by the launching intent. In NVR
 * mode it waits for the selected device's info through the DeviceManager listener. It then sends a
 * QRScanAuth PUT carrying an MD5 of password, dateTime and serial number, plus a decrypted SCode
 * for devices with hasNickname, and reacts to the device's ResponseStatus event. Otherwise it
 * posts the scanned cipherText, with the registry's serial number and account, to an HTTP endpoint
 * on a worker thread and reports the result on the UI thread. UI-handler messages act as timeouts,
 * and lock serializes their handling with incoming events.
 */
package com.zaltatia.ipc.Activity.Login;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.media.a_2;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.v0_2;

import app.account.LoadDeviceInfoTask;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.device.DeviceStateManager;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_ScanLoginVMSClientActivity extends BaseActivity implements DeviceManager.ResultListener
{

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查布局中必需的视图
        View view = getLayoutInflater().inflate(2131492922, null, false);
        // The layout must contain the button with this id; otherwise creation fails with a
        // NullPointerException naming the missing resource.
        if ((Button) l_2.Q(view, 2131296370) == null) {
            String resourceName = view.getResources().getResourceName(2131296370);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        setContentView((RelativeLayout) view);
        translucentStatusBar();
        hideActionBar(true);
        setupSubviews();

        // isLoginNVR picks the mode. NVR mode looks the device up by devid, and deviceInfo stays
        // null when nothing matches, which confirmBtnAction then reports. Both modes read
        // datetime, since it goes into the request path or into the password hash.
        isNvrLogin = getIntent().getBooleanExtra("isLoginNVR", false);
        if (isNvrLogin) {
            String devid = getIntent().getStringExtra("devid");
            deviceInfo = DeviceManager.instance.findDevice(devid);
            dateTime = getIntent().getStringExtra("datetime");
        } else {
            cipherText = getIntent().getStringExtra("cipherText");
            dateTime = getIntent().getStringExtra("datetime");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (isNvrLogin) {
            // Registers as the device listener while started; onStop sets it back to null.
            DeviceManager.instance.listener = this;
        }
    }

    @Override
    public final void onStop() {
        if (isNvrLogin) {
            DeviceManager.instance.listener = null;
        }
        super.onStop();
    }

    @Override
    public final void setupSubviews() {
        super.setupSubviews();
    }

    public void confirmBtnAction(View v) {
        if (isNvrLogin) {
            if (deviceInfo == null) {
                showMessage(m_context, R.string.scanLogin_choiceDeviceTip);
                return;
            }
            // A device that has both hasNickname and a custom host is refused, and the user is
            // asked to enter the account again.
            if (deviceInfo.hasNickname && deviceInfo.hasCustomHost()) {
                showMessage(m_context, R.string.scanLogin_reinputAccountTip);
                return;
            }

            // The device state decides the step. State 3 shows the progress dialog and starts
            // LoadDeviceInfoTask, and onEvent answers a DeviceInfo event for this device by
            // calling sendQrScanAuth. States 4 and 6 show the state's own description, and any
            // other state asks the user to wait for device info.
            DeviceStateManager dsm = DeviceStateManager.INSTANCE;
            int devState = dsm.getState(deviceInfo.deviceId);
            if (devState == 3) {
                mDialog.showMessage(m_context, null);
                new Thread(new LoadDeviceInfoTask(this)).start();
            } else if (devState == 4 || devState == 6) {
                showMessage(m_context, dsm.describeState(dsm.getState(deviceInfo.deviceId)));
            } else {
                showMessage(m_context, R.string.scanlogin_wait_deviceinfo);
            }
        } else {
            // The HTTP call runs on a new thread, and the dialog is dismissed on the UI thread
            // once the call returns.
            mDialog.showMessage(m_context, null);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceManager2 registry = DeviceManager.instance.registry;
                    JSONObject body = new JSONObject();
                    try {
                        body.put("sn", registry.serialNumber);
                        body.put("account", registry.account);
                        body.put("cipherText", cipherText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // newApiMode picks the endpoint, and {dateTime} is replaced by the intent's
                    // datetime; for example "abc" gives /api/v1/user/abc/CipherText.
                    String path = registry.newApiMode ? "/api/v1/user/{dateTime}/CipherText"
                            : "/api/mgr/loginv1/{dateTime}/CipherText";
                    JSONObject response = registry.sendJsonRequest(path.replace("{dateTime}", dateTime), true, body);
                    // code stays -1 when there is no response or the response has no integer code,
                    // and -1 is then passed to errorMessage like any other failure.
                    int code = -1;
                    if (response != null) {
                        try {
                            code = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    final int resultCode = code;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                            // Only code 200 counts as success and closes the screen; any other
                            // code shows the registry's message for it.
                            if (resultCode == 200) {
                                showMessage(m_context, R.string.scanLoginVms_success);
                                finish();
                            } else {
                                String errMsg = DeviceManager.instance.registry.errorMessage(resultCode, false);
                                showMessage(m_context, errMsg);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    public void cancelBtnAction(View v) {
        willReturnBack();
    }

    /**
     * Called from onEvent while holding lock, after onEvent has checked that deviceInfo is
     * non-null.
     */
    public final void sendQrScanAuth() {
        String password = deviceInfo.password;

        // 密码+时间+序列号进行MD5
        String md5Password = password + dateTime + l_2.f0((deviceInfo.ptzController).json, "SerialNum");
        // Stays empty if hashing fails, so the Password element is then sent empty.
        String hashHexPassword = "";
        try {
            // ascii码进行MD5加密
            byte[] bytes = md5Password.getBytes("ascii");

            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] mdbytes = md5.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < mdbytes.length; i++) {
                // Each digest byte becomes two lowercase hex digits. The & 0xff turns a negative
                // byte such as -1 into 255, printed as ff, so the 16-byte MD5 digest yields a
                // 32-character string.
                sb.append(String.format(Locale.ENGLISH, "%02x", mdbytes[i] & 0xff));
            }
            hashHexPassword = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String info2 = a_2.g(v0_2.e("", "<Username>"), deviceInfo.username, "</Username>") + "<Password>"
                + hashHexPassword + "</Password>";

        // 主账号附加 IsMaster 和 SCode
        if (deviceInfo.hasNickname) {
            // Adds the IsMasterValid and IsMaster flags; SCode is appended once it has been
            // recovered below.
            String masterInfo = v0_2.b(v0_2.b(info2, "<IsMasterValid>true</IsMasterValid>"), "<IsMaster>true</IsMaster>");

            String encryptKey = deviceInfo.encryptKey;  // base64
            String deviceId = deviceInfo.deviceId;  // key

            String value = null;
            if (encryptKey != null) {
                // encryptKey is Base64-decoded, then DES-decrypted with a key made from the device
                // id's UTF-8 bytes. DESKeySpec uses the first 8 bytes and throws if there are
                // fewer, and NoPadding requires the ciphertext length to be a multiple of 8.
                byte[] bytes = Base64.decode(encryptKey, Base64.DEFAULT);
                try {
                    byte[] keyByte = deviceId.getBytes("UTF-8");
                    byte[] plain;
                    try {
                        SecureRandom sr = new SecureRandom();
                        DESKeySpec dks = new DESKeySpec(keyByte);
                        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                        SecretKey key = keyFactory.generateSecret(dks);
                        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
                        cipher.init(Cipher.DECRYPT_MODE, key, sr);
                        plain = cipher.doFinal(bytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // When decryption fails, plain is null, so the String constructor below
                        // throws and the outer catch leaves value null.
                        plain = null;
                    }
                    value = new String(plain, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String sCode = "";
            if (value != null) {
                // SCode is the text after the last underscore; for example "ab_cd_12" gives "12".
                // With no underscore, or no decrypted value, an empty SCode is sent.
                int lastIndex = value.lastIndexOf("_");
                if (lastIndex >= 0) {
                    sCode = value.substring(lastIndex + 1);
                }
            }

            info2 = masterInfo + "<SCode>" + sCode + "</SCode>";
        }

        // Schedules message 13 as a five-second timeout. onEvent removes it when the QRScanAuth
        // response arrives; otherwise handleMessage dismisses the dialog and shows the wait text.
        mUIHandler.sendEmptyMessageDelayed(13, 5000L);
        // The request is a PUT line for /System/QRScanAuth, a blank line, then the XML document
        // wrapping the fragment in QRScanAuthInfo. It is sent through cmd902 to this device's id.
        String message = v0_2.b("PUT /System/QRScanAuth\r\n\r\n",
                a_2.g(new StringBuilder()
                        .append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><QRScanAuthInfo Version=\"1.0\">"), info2,
                        "</QRScanAuthInfo>"));
        StringBuilder sb3 = new StringBuilder();
        sb3.append("....send ");
        sb3.append(message);
        DevicesManage.getInstance().cmd902(this.deviceInfo.deviceId, message, "");
    }


    @Override
    public final void onEvent(String type, String deviceId, JSONObject message) {
        // Events for other devices, or events arriving while no device is known, are ignored.
        if (deviceInfo == null || !deviceId.equals(deviceInfo.deviceId))
            return;
        if (type.equals("DeviceInfo")) {
            synchronized (lock) {
                // Removing message 12 cancels any pending device-info timeout before
                // authentication is sent.
                mUIHandler.removeMessages(12);
                // 获取到设备信息，发送账号密码认证
                sendQrScanAuth();
            }
        } else if (type.equals("ResponseStatus")) {
            try {
                // Only responses whose capacity.requestURL is /System/QRScanAuth are handled. A
                // missing capacity, requestURL or statusCode throws and is only logged.
                JSONObject capacity = message.getJSONObject("capacity");
                String requestURL = capacity.getString("requestURL");
                String statusCode = capacity.getString("statusCode");
                if (requestURL.equals("/System/QRScanAuth")) {
                    // Cancels the five-second timeout scheduled in sendQrScanAuth.
                    mUIHandler.removeMessages(13);
                    mDialog.dismiss();
                    // statusCode is compared as a string. 0 and -38 close the screen, -36 and -37
                    // leave it open for another try, and unknown codes are shown after the wait
                    // text.
                    switch (statusCode) {
                        case "0":
                            // 成功
                            showMessage(m_context, R.string.scanLoginVms_success);
                            finish();
                            break;

                        case "-36":
                            showMessage(m_context, R.string.scanLoginVms_userPassError);
                            break;

                        case "-37":
                            showMessage(m_context, R.string.scanLoginVms_keybroadDisabled);
                            break;

                        case "-38":
                            showMessage(m_context, R.string.scanLoginVms_qrScanLoginDisabled);
                            finish();
                            break;

                        default:
                            showMessage(m_context, getString(R.string.scanlogin_wait_deviceloginack) + ": " + statusCode);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set in onCreate from the intent. It selects between the device flow and the HTTP flow, and
     * decides whether the listener is registered.
     */
    public boolean isNvrLogin = false;
    @Override
    public final void handleMessage(Message msg) {
        // Holding lock keeps timeout handling from interleaving with onEvent's work on the same
        // lock. Message codes other than 11, 12 and 13 are ignored.
        synchronized (lock) {
            switch (msg.what) {
                case 11:
                    mDialog.dismiss();
                    showMessage(m_context, 2131820999);
                    break;

                case 12:
                    mDialog.dismiss();
                    // 等待设备信息超时
                    showMessage(m_context, getString(R.string.scanlogin_wait_deviceloginack));
                    break;

                case 13:
                    mDialog.dismiss();
                    // 等待设备响应超时
                    showMessage(m_context, getString(R.string.scanlogin_wait_deviceloginack));
                    break;
            }
        }
    }

    /**
     * Null in HTTP mode, and also when the devid lookup finds no device.
     */
    public DeviceInfo deviceInfo = null;
    public Object lock = new Object();
    /**
     * Only the HTTP flow sends cipherText; dateTime is used by both flows.
     */
    public String cipherText = "";
    public String dateTime = "";
}
