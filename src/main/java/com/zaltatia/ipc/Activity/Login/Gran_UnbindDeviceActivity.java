/*
 * Unbinds a device from the account using its did and a verification code. Confirm has two stages
 * chosen by the account field. While account is null, confirm starts an AccountLoader lookup for
 * the typed did on a worker thread. Once account is set, the code button asks for a code: accounts
 * with "@" send it straight away, others go through a captcha dialog. Confirm then posts the did
 * and code to the self-unbind endpoint on a worker thread. A 200 for a known did also clears it
 * from the local caches, the saved device list and push subscription, and the result is shown on
 * the UI thread. timerAction drives a 180 s countdown on the code button.
 */
package com.zaltatia.ipc.Activity.Login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;
import com.zxing.activity.Gran_QRCodeScanActivity;

import databinding.DeviceListBinding;

import app.device.DeviceManager;
import app.device.DeviceManager2;

import app.dialog.CaptchaDialog;

import java.util.ArrayList;

import app.account.AccountLoader;
import app.account.UnbindCodeCallback;
import app.account.UnbindSendCodeTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

public class Gran_UnbindDeviceActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    /**
     * Built in onCreate before setupSubviews runs; every other method dereferences it without a
     * null check.
     */
    public DeviceListBinding binding;

    /**
     * Null selects the lookup branch of confirmBtnAction and makes the code button do nothing;
     * non-null selects the submit branch.
     */
    public String account = null;
    /**
     * Counts timer ticks; the code button shows 180 minus this value.
     */
    public int elapsedSeconds;
    /**
     * Most recent captcha dialog built by the code button for an account without "@".
     */
    public CaptchaDialog captchaDialog;
    /**
     * Handed to the captcha dialog builder each time the code button opens a dialog.
     */
    public Bitmap captchaImage;

    /**
     * Runs on the UI thread, so both branches only read the editors and show the busy dialog here;
     * network work goes to a new thread.
     */
    public void confirmBtnAction(View view) {
        if (this.account == null) {
            // The did is trimmed, so input made only of spaces counts as empty and shows the tip
            // instead of starting a lookup.
            String did = ((Gran_CustomEditTextView) binding.didEdit).getText().trim();
            if (TextUtils.isEmpty(did)) {
                showMessage(m_context, R.string.tips_input_did_str);
            } else {
                mDialog.showMessage(m_context, null);
                new Thread(new AccountLoader(this, did)).start();
            }
        } else {
            String did = ((Gran_CustomEditTextView) binding.didEdit).getText().trim();
            String code = ((Gran_CustomEditTextView) binding.codeEdit).getText().trim();
            if (code.length() == 0) {
                showMessage(m_context, getString(R.string.verification_code_empty_str));
            } else {
                mDialog.showMessage(m_context, null);
                new Thread(() -> {
                    // The token is refreshed on the worker thread right before the request, so the
                    // call below uses a current token.
                    DeviceManager2 manager = DeviceManager.instance.registry;
                    manager.refreshToken();
                    JSONObject params = new JSONObject();
                    try {
                        params.put("did", did);
                        params.put("code", code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject response = manager.sendJsonRequest("/api/mgr/lite/v1/safe/device-self-unbind", true, params);
                    // Stays -1 when the response is null or has no integer "code". That value then
                    // takes the error branch and is passed to errorMessage.
                    int status = -1;
                    if (response != null) {
                        try {
                            status = response.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // drop the unbound device from the local lists and settings
                    if (status == 200 && manager.cloudDevices.containsKey(did)) {
                        // Runs only for 200 with a did still in manager.cloudDevices. A 200 for an
                        // unknown did still shows the done dialog but changes no local state.
                        manager.devicesCache.remove(did);
                        // The did is dropped from both manager maps before saving, so the saved
                        // list is built from the remaining cloud devices only.
                        manager.cloudDevices.remove(did);
                        DeviceStore.saveUserDevices(manager.context, true, new ArrayList<>(manager.cloudDevices.values()));
                        DeviceManager deviceManager = DeviceManager.instance;
                        deviceManager.removeDevice(did);
                        // Unsubscribes only when push was enabled for this did, but the subscribed
                        // flag is cleared either way.
                        if (DeviceStore.isPushEnabled(manager.context, did)) {
                            deviceManager.unsubscribe(did);
                        }
                        DeviceStore.setDidSubscribed(manager.context, false, did);
                    }
                    // status is reassigned above, so the lambda needs this single-assignment copy
                    // to capture it.
                    int result = status;
                    runOnUiThread(() -> {
                        // The busy dialog is closed first on every outcome, including a null
                        // response.
                        mDialog.dismiss();
                        if (result == 200) {
                            // Only button index 1 leaves the screen, through willReturnBack, which
                            // also stops the timer.
                            AppUtil.showNonCancelableDialog(m_context, getString(R.string.tip_title_str), getString(R.string.unbind_tip_done_str), idx -> {
                                if (idx == 1) willReturnBack();
                            });
                        } else {
                            showMessage(m_context, DeviceManager.instance.registry.errorMessage(result, false));
                        }
                    });
                }).start();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 110 is the one the scan icon's listener uses in setupSubviews. Any other
        // result code, or null data, leaves the did editor unchanged.
        if (requestCode == 110) {
            if (resultCode == 1) {
                if (data != null) {
                    String devid = data.getStringExtra("devid");
                    ((Gran_CustomEditTextView) binding.didEdit).setText(devid);
                }
            }
        }
    }

    /**
     * Inflates the layout and looks up each required child by id. missingId is updated before each
     * lookup, so if any view is null the exception names the first one missing.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131492938, null, false);
        // look up each view of the layout; the last id tried names the missing one
        int missingId = 2131296370;
        Button confirmButton = (Button) l_2.Q(root, 2131296370);
        if (confirmButton != null) {
            missingId = 2131296538;
            Gran_CustomEditTextView didEdit = (Gran_CustomEditTextView) l_2.Q(root, 2131296538);
            if (didEdit != null) {
                missingId = 2131296544;
                Gran_CustomEditTextView phoneEdit = (Gran_CustomEditTextView) l_2.Q(root, 2131296544);
                if (phoneEdit != null) {
                    missingId = 2131296545;
                    Gran_CustomEditTextView codeEdit = (Gran_CustomEditTextView) l_2.Q(root, 2131296545);
                    if (codeEdit != null) {
                        missingId = 2131296680;
                        LinearLayout didRow = (LinearLayout) l_2.Q(root, 2131296680);
                        if (didRow != null) {
                            missingId = 2131296692;
                            LinearLayout accountRow = (LinearLayout) l_2.Q(root, 2131296692);
                            if (accountRow != null) {
                                missingId = 2131296695;
                                LinearLayout codeRow = (LinearLayout) l_2.Q(root, 2131296695);
                                if (codeRow != null) {
                                    missingId = 2131296697;
                                    // This view is only checked for presence; it is not passed to
                                    // the binding.
                                    if ((LinearLayout) l_2.Q(root, 2131296697) != null) {
                                        missingId = 2131296824;
                                        RelativeLayout contentLayout = (RelativeLayout) l_2.Q(root, 2131296824);
                                        if (contentLayout != null) {
                                            missingId = 2131297061;
                                            TextView tipView = (TextView) l_2.Q(root, 2131297061);
                                            if (tipView != null) {
                                                RelativeLayout rootLayout = (RelativeLayout) root;
                                                binding = new DeviceListBinding(rootLayout, confirmButton, didEdit, phoneEdit,
                                                        codeEdit, didRow, accountRow, codeRow, contentLayout, tipView);
                                                // Content is set and the binding filled before
                                                // setupSubviews, which reads every binding field.
                                                setContentView(rootLayout);
                                                translucentStatusBar();
                                                applayCustomActionBar("");
                                                setupSubviews();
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
        // Reached only when one of the lookups above returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void setupSubviews() {
        // top offset
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pushes the content down by the status bar offset, since the status bar is made
        // translucent in onCreate.
        lp.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.contentLayout.setLayoutParams(lp);

        // did editor
        ((Gran_CustomEditTextView) binding.didEdit).setHint(getString(R.string.tips_input_did_str));
        ((Gran_CustomEditTextView) binding.didEdit).hideLeftIcon();
        ((Gran_CustomEditTextView) binding.didEdit).setRightIconVisible(false);
        ((Gran_CustomEditTextView) binding.didEdit).setRightIcon(R.mipmap.setting_scan);
        ((Gran_CustomEditTextView) binding.didEdit).setRightViewClickedListen(v -> {
            // The scan result comes back through onActivityResult with request code 110 and fills
            // the did editor.
            Bundle b = new Bundle();
            b.putInt("scanType", 2);
            AppUtil.startActivityForResult(this, Gran_QRCodeScanActivity.class, b, 110);
        });
        // The tip text and the account row are hidden. The phone editor is disabled, so it can
        // only be filled from code.
        binding.tipView.setVisibility(View.GONE);

        // phone
        ((Gran_CustomEditTextView) binding.phoneEdit).setHint(getString(R.string.tips_input_phone_str));
        ((Gran_CustomEditTextView) binding.phoneEdit).hideLeftIcon();
        ((Gran_CustomEditTextView) binding.phoneEdit).setRightIconVisible(false);
        ((Gran_CustomEditTextView) binding.phoneEdit).setEnable(false);

        ((LinearLayout) binding.accountRow).setVisibility(View.GONE);

        // code
        ((Gran_CustomEditTextView) binding.codeEdit).setHint(getString(R.string.tips_input_code_str));
        ((Gran_CustomEditTextView) binding.codeEdit).hideLeftIcon();
        ((Gran_CustomEditTextView) binding.codeEdit).setCodeVisible(true);
        ((Gran_CustomEditTextView) binding.codeEdit).setRightIconVisible(false);
        ((Gran_CustomEditTextView) binding.codeEdit).setSecret(false);
        ((Gran_CustomEditTextView) binding.codeEdit).updateCodeButton(getString(2131820905), true);
        ((Gran_CustomEditTextView) binding.codeEdit).setCodeButtonClickedListen(v -> {
            // Reads the field once, so both branches below use the same account value.
            String account = this.account;
            if (account == null) return;
            // An account containing "@" gets the code sent directly on a worker thread. Any other
            // account first has to pass the captcha dialog, whose callback carries the account.
            if (account.contains("@")) {
                mDialog.showMessage(m_context, null);
                new Thread(new UnbindSendCodeTask(Gran_UnbindDeviceActivity.this, account)).start();
            } else {
                captchaDialog = new CaptchaDialog.Builder(m_context, captchaImage, new UnbindCodeCallback(Gran_UnbindDeviceActivity.this, account)).create();
                captchaDialog.show();
            }

        });

        // confirm unbind
        ((Button) binding.confirmButton).setText(R.string.confirm_str);
    }

    @Override
    public final void timerAction() {
        super.timerAction();
        // Incremented before posting to the UI thread; the remaining time is computed there from
        // the value at run time.
        elapsedSeconds += 1;
        // countdown of 180 s before the code can be requested again
        runOnUiThread(() -> {
            int remain = 180 - elapsedSeconds;
            if (remain > 0) {
                ((Gran_CustomEditTextView) binding.codeEdit).updateCodeButton(remain + " s", false);
            } else {
                stopTimer();
                ((Gran_CustomEditTextView) binding.codeEdit).updateCodeButton(getString(R.string.resend_str), true);
            }
        });
    }

    @Override
    public final void willReturnBack() {
        // Stops the countdown before leaving so no further ticks post updates to this screen.
        stopTimer();
        super.willReturnBack();
    }
}
