/*
 * Login screen with two paths. Account login runs the network calls on a background thread; local
 * login uses only devices saved on the phone. Both paths finish by opening MainActivity, with a
 * "devid" extra when this activity was started with one. From here the user can also register or
 * reset a password, both through Gran_SelectServerActivity, and pick a country code. A privacy
 * checkbox is saved under "g_agreedPrivacyKey" and must be ticked before account login. onCreate
 * checks "g_loginStateKey" in "APPPreference" and logs in again by itself: state 1 uses the
 * account, state 2 goes local but only if a device id arrived. Pressing back twice within two
 * seconds exits the app.
 */
package com.zaltatia.ipc.Activity.Login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.account.LoginAgreementClickListener;
import app.account.LoginAgreementSpan;
import app.account.LoginPolicySpan;
import app.dialog.PrivacyPolicyDialog;
import app.util.AppUtil;
import app.util.DeviceStore;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import viewbinding.LoginBinding;
import app.device.DeviceManager2;
import app.device.DeviceInfo;
import app.device.DeviceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stands for the logged-out state. It is the default when reading "g_loginStateKey" and the
     * value written back after a failed account login.
     */
    public static final int NONE = 0;

    public LoginBinding binding;

    /**
     * Comes from the launching intent's "devid" extra. It is forwarded to MainActivity and cleared
     * after every login attempt, whether it succeeds or fails.
     */
    public String deviceId = null;
    public boolean exitPending = false;  //点击返回键退出应用程序第二次是否按下

    @Override
    public final void handleMessage(Message msg) {
        // Message 1 is the delayed message posted by onBackPressed. Receiving it ends the window
        // for the second press.
        if (msg.what == 1) {
            exitPending = false;
        }
    }

    public final void updateAreaCode() {
        // The area code is read as an int and shown with a plus sign, for example 86 becomes
        // "+86". If the key is missing, the stack trace is printed and the text stays as it was.
        JSONObject dic = DeviceStore.getServerRegion(m_context);
        try {
            binding.areaCodeText.setText("+" + dic.getInt("areaCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is the server-selection launch from the register and forgot-password links.
        // Only a 1002 result moves on to MainActivity; other results leave the login screen
        // showing.
        if (requestCode == 200) {
            if (resultCode == 1002) {
                AppUtil.startActivity(m_context, MainActivity.class, null);
                finish();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // First press: show a hint and post message 1 with a 2000 ms delay. A second press before
        // that message arrives exits the app. It also removes the pending message so the flag is
        // not reset later.
        if (exitPending) {
            Gran_BasicApplication.getInstance().exitApp();
            exitPending = false;
            mUIHandler.removeMessages(1);
        } else {
            exitPending = true;
            showMessage(m_context, getString(2131820795));
            mUIHandler.sendEmptyMessageDelayed(1, 2 * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // These ids are the ones looked up in onCreate: account login button, local login button,
        // register text, forgot-password text, agreement image and area-code layout. The other id
        // only hides the keyboard.
        if (viewId == 2131296380) {
            loginWithAccount();
        } else if (viewId == 2131296379) {
            loginLocally();
        } else if ((viewId == 2131297048)) {
            // Register always starts with an empty account field in the next screen.
            Gran_RegistAccountActivity.registerMode = 1;
            Gran_RegistAccountActivity.defaultAccount = null;

            Intent intent = new Intent();
            intent.setClass(m_context, Gran_SelectServerActivity.class);
            startActivityForResult(intent, 200);
        } else if (viewId == 2131297047) {
            // Forgot-password prefills the account typed here. If the field is empty,
            // defaultAccount is not cleared and keeps any earlier value.
            String accountStr = binding.accountInput.getText().trim();
            if (!accountStr.isEmpty()) {
                Gran_RegistAccountActivity.defaultAccount = accountStr;
            }
            Gran_RegistAccountActivity.registerMode = 2;

            Intent intent = new Intent();
            intent.setClass(m_context, Gran_SelectServerActivity.class);
            startActivityForResult(intent, 200);
        } else if (viewId == 2131296668) {
            hideKeyboard();
        } else if (viewId == 2131296638) {
            // The new state is saved straight away. onResume and setupSubviews read it back from
            // DeviceStore.
            binding.agreePrivacyImage.setSelected(!binding.agreePrivacyImage.isSelected());
            DeviceStore.setBoolean(m_context, "g_agreedPrivacyKey", binding.agreePrivacyImage.isSelected());
        } else if (viewId == 2131296825) {
            // 国家/地区
            Gran_SelectCountryActivity.areaSelectedCallback = new CountrySelectListener(Gran_LoginActivity.this);
            AppUtil.startActivity(m_context, Gran_SelectCountryActivity.class, null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492911, null, false);
        // The same missingId pattern as the other screens. A few views are only checked for
        // existence and are not kept in the binding.
        int missingId = 2131296379;
        Gran_LinearLayoutButton localLoginButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296379);
        if (localLoginButton != null) {
            missingId = 2131296380;
            Button accountLoginButton = (Button) l_2.Q(view, 2131296380);
            if (accountLoginButton != null) {
                missingId = 2131296538;
                Gran_CustomEditTextView accountInput = (Gran_CustomEditTextView) l_2.Q(view, 2131296538);
                if (accountInput != null) {
                    missingId = 2131296549;
                    Gran_CustomEditTextView passwordInput = (Gran_CustomEditTextView) l_2.Q(view, 2131296549);
                    if (passwordInput != null) {
                        missingId = 2131296617;
                        ImageView logoImage = (ImageView) l_2.Q(view, 2131296617);
                        if (logoImage != null) {
                            missingId = 2131296631;
                            if ((RelativeLayout) l_2.Q(view, 2131296631) != null) {
                                missingId = 2131296638;
                                ImageView agreePrivacyImage = (ImageView) l_2.Q(view, 2131296638);
                                if (agreePrivacyImage != null) {
                                    ConstraintLayout rootLayout = (ConstraintLayout) view;
                                    missingId = 2131296697;
                                    if ((LinearLayout) l_2.Q(view, 2131296697) != null) {
                                        missingId = 2131296703;
                                        if ((LinearLayout) l_2.Q(view, 2131296703) != null) {
                                            missingId = 2131296825;
                                            RelativeLayout areaCodeLayout = (RelativeLayout) l_2.Q(view, 2131296825);
                                            if (areaCodeLayout != null) {
                                                missingId = 2131297017;
                                                TextView areaCodeText = (TextView) l_2.Q(view, 2131297017);
                                                if (areaCodeText != null) {
                                                    missingId = 2131297018;
                                                    if ((TextView) l_2.Q(view, 2131297018) != null) {
                                                        missingId = 2131297042;
                                                        TextView privacyText = (TextView) l_2.Q(view, 2131297042);
                                                        if (privacyText != null) {
                                                            missingId = 2131297047;
                                                            TextView forgetPasswordText = (TextView) l_2.Q(view, 2131297047);
                                                            if (forgetPasswordText != null) {
                                                                missingId = 2131297048;
                                                                TextView registerText = (TextView) l_2.Q(view, 2131297048);
                                                                if (registerText != null) {
                                                                    // The root ConstraintLayout is passed twice: as the
                                                                    // binding root and as the rootLayout field that gets
                                                                    // a click listener.
                                                                    binding = new LoginBinding(rootLayout, localLoginButton,
                                                                            accountLoginButton, accountInput, passwordInput,
                                                                            logoImage, agreePrivacyImage, rootLayout,
                                                                            areaCodeLayout, areaCodeText, privacyText,
                                                                            forgetPasswordText, registerText);
                                                                    setContentView(rootLayout);

                                                                    translucentStatusBar();

                                                                    // This must be set before setupSubviews, which reads
                                                                    // it to pick the alternative logo when the stored
                                                                    // language is "fa".
                                                                    AppUtil.initialized = DeviceStore.getLanguage(m_context).equals("fa");

                                                                    setupSubviews();

                                                                    // Runs before the automatic login below, because
                                                                    // both login paths use DeviceManager.instance.
                                                                    DeviceManager.instance.updateContext(m_context);

                                                                    deviceId = null;
                                                                    Intent intent = getIntent();
                                                                    if (intent != null && intent.getExtras() != null) {
                                                                        Bundle bundle = intent.getExtras();
                                                                        for (String key : bundle.keySet()) {
                                                                            Object obj = bundle.get(key);
                                                                            String value = Objects.toString(obj);
                                                                        }
                                                                    }
                                                                    // A device id is kept only when this extra is
                                                                    // present. Otherwise it stays null from the reset
                                                                    // above.
                                                                    if (intent != null && intent.hasExtra("devid")) {
                                                                        deviceId = intent.getStringExtra("devid");
                                                                    }
                                                                    // 1: account login, 2: local login
                                                                    int loginState = m_context.getSharedPreferences("APPPreference", MODE_PRIVATE).getInt("g_loginStateKey", NONE);
                                                                    if (loginState == 1) {
                                                                        binding.agreePrivacyImage.setSelected(true);
                                                                        loginWithAccount();
                                                                    } else if (loginState == 2 && deviceId != null) {
                                                                        binding.agreePrivacyImage.setSelected(true);
                                                                        loginLocally();
                                                                    }

                                                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                                    // Clears every notification this app has posted.
                                                                    mNotificationManager.cancelAll();

                                                                    requestBasicPermission();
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
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupSubviews() {
        // AppUtil.initialized was set in onCreate from the stored language.
        if (AppUtil.initialized) {
            binding.logoImage.setImageResource(2131623954);
        }

        binding.areaCodeLayout.setOnClickListener(this);
        binding.accountLoginButton.setOnClickListener(this);
        binding.registerText.setOnClickListener(this);
        binding.forgetPasswordText.setOnClickListener(this);
        binding.localLoginButton.setOnClickListener(this);
        binding.agreePrivacyImage.setOnClickListener(this);
        // The saved agreement state is restored when the screen is built; onResume restores it
        // again.
        binding.agreePrivacyImage.setSelected(DeviceStore.getBooleanPref(m_context, "g_agreedPrivacyKey"));
        binding.rootLayout.setOnClickListener(this);

        binding.accountInput.setHint(getString(2131820929));
        binding.accountInput.hideLeftIcon();
        binding.accountInput.setRightIconVisible(false);
        binding.passwordInput.setHint(getString(2131820916));
        binding.passwordInput.hideLeftIcon();
        binding.passwordInput.setRightIconVisible(true);
        binding.passwordInput.setSecret(true);
        // Tapping the right icon switches the password between hidden and visible text.
        binding.passwordInput.setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                binding.passwordInput.toggleSecret();
            }
        });

        Map<String, String> info = DeviceStore.getAccountInfo(m_context);
        // Saved credentials prefill both fields. With no saved info, the fields keep only their
        // hints.
        if (info != null) {
            binding.accountInput.setText(info.get("account"));
            binding.passwordInput.setText(info.get("password"));
        }

        // Formatting with "%s" and a single argument just returns the string unchanged.
        String privacy = String.format(Locale.ENGLISH, "%s", getString(2131821022));
        String agreement = String.format(Locale.ENGLISH, "%s", getString(2131821021));
        String str = String.format(Locale.ENGLISH, getString(2131820915), privacy, agreement);

        SpannableString spannableString = new SpannableString(str);
        // Each label's position is found in the formatted sentence, so each span covers exactly
        // that label's characters.
        int start = str.lastIndexOf(privacy);
        int start2 = str.lastIndexOf(agreement);
        // If a label is not found, lastIndexOf returns -1 and setSpan throws. The empty catch
        // ignores this, so the text is still shown, with only the spans set before the failure.
        try {
            spannableString.setSpan(new LoginAgreementSpan(Gran_LoginActivity.this),
                    start, start + privacy.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new LoginPolicySpan(Gran_LoginActivity.this),
                    start2, start2 + agreement.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Exception exception) {
        }
        binding.privacyText.setText(spannableString);
        binding.privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        // The static callback is cleared only if it still points at this instance. That leaves
        // another login screen's listener untouched and stops the static field from holding this
        // destroyed activity.
        if (Gran_SelectCountryActivity.areaSelectedCallback instanceof CountrySelectListener
                && ((CountrySelectListener) Gran_SelectCountryActivity.areaSelectedCallback).activity == this) {
            Gran_SelectCountryActivity.areaSelectedCallback = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The area code may have changed while the country picker was open, so it is read again on
        // every resume.
        updateAreaCode();

        binding.agreePrivacyImage.setSelected(DeviceStore.getBooleanPref(m_context, "g_agreedPrivacyKey"));
    }

    public final void loginLocally() {
        // Clearing the account and setting state 2 means the next launch's onCreate takes the
        // local path.
        DeviceManager.instance.registry.account = null;

        DeviceStore.setLoginState(DeviceManager.instance.context, 2);

        SharedPreferences appPreferences = DeviceManager.instance.context.getSharedPreferences("APPPreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = appPreferences.edit();
        boolean needSync = true;
        editor.putBoolean("g_needSyncLocalDeviceKey", needSync);
        // commit() writes to disk synchronously, so the sync flag is saved before the device
        // reload below.
        editor.commit();

        // Reload the locally saved devices into the registry, keyed by device id
        DeviceManager2 registry = DeviceManager.instance.registry;
        // The local map is rebuilt from saved devices keyed by device id. If two entries share an
        // id, the later one replaces the earlier.
        List<DeviceInfo> localDevices = DeviceStore.getUserDevices(registry.context, false);
        registry.localDevices.clear();
        for (DeviceInfo info : localDevices) {
            registry.localDevices.put(info.deviceId, info);
        }
        DeviceManager.instance.refreshConnections(true);

        SharedPreferences preferences = DeviceManager.instance.context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
        // Each subscribed id that DeviceManager.instance.findDevice no longer finds is
        // unsubscribed. Ids that are still found keep their subscription.
        Set<String> didSubscribes = preferences.getStringSet("g_didSubscribKey", new HashSet<String>());
        Iterator<String> it = didSubscribes.iterator();
        while (it.hasNext()) {
            String deviceId = it.next();
            if (DeviceManager.instance.findDevice(deviceId) == null) {
                DeviceManager.instance.unsubscribe(deviceId);
            }
        }

        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putString("devid", deviceId);
        }

        AppUtil.startActivity(m_context, MainActivity.class, bundle);
        // Cleared after use so a later login on this instance does not reuse the id.
        deviceId = null;
        finish();
    }

    public final void loginWithAccount() {
        // Without agreement, the policy dialog is shown and nothing else happens; no login is
        // attempted.
        if (!binding.agreePrivacyImage.isSelected()) {
            new PrivacyPolicyDialog.Builder(m_context, new LoginAgreementClickListener(this))
                    .create().show();
            return;
        }

        String account = binding.accountInput.getText().trim();
        String password = binding.passwordInput.getText().trim();
        // Only the account must be non-empty. An empty password is still sent to the server.
        if (account.isEmpty()) {
            showMessage(m_context, getString(2131820912));
            deviceId = null;
            return;
        }

        // The progress dialog stays up until the UI-thread callback below dismisses it, on both
        // success and failure.
        mDialog.showMessage(m_context, null);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                DeviceManager2 registry = DeviceManager2.INSTANCE;
                // The device list is synced only after a 200 login, so status ends up as the first
                // failure code, or 200 if both calls succeed.
                int status = registry.login(account, password);
                if (status == 200) {
                    status = registry.syncDeviceList();
                }
                // Copied into a new local so the inner Runnable can capture it; status itself is
                // reassigned above.
                int result = status;
                runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (result == 200) {
                            DeviceManager.instance.login(account + "&&&&" + password);
                            showMessage(m_context, getString(2131820928));
                            mDialog.dismiss();
                            Bundle bundle = new Bundle();
                            if (deviceId != null) {
                                bundle.putString("devid", deviceId);
                            }
                            AppUtil.startActivity(m_context, MainActivity.class, bundle);
                            deviceId = null;
                            finish();
                        } else {
                            mDialog.dismiss();
                            deviceId = null;
                            // Setting the state to NONE stops the next launch from retrying the
                            // same account automatically.
                            DeviceStore.setLoginState(m_context, NONE);

                            // Passed as false to errorMessage, which turns the failure code into
                            // the text shown.
                            boolean debug = false;
                            showMessage(m_context, DeviceManager2.INSTANCE.errorMessage(result, debug));
                        }
                    }
                });
            }
        }).start();
    }
}
