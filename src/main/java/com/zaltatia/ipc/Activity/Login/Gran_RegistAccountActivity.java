/*
 * Runs one account form in three modes chosen by the static registerMode: registering, resetting a
 * forgotten password, and deleting the account, all for the static defaultAccount.
 * confirmBtnAction checks the password and code, then starts RegisterSubmitTask or
 * ForgetPasswordSubmitTask on a new thread, or asks for confirmation through
 * DeleteAccountClickListener when deleting. The code button sends a code directly for accounts
 * containing "@" and goes through CaptchaDialog for all others. timerAction then counts down
 * before a resend is offered. handleMessage turns result codes into messages, session changes and
 * an activity result before finishing.
 */
package com.zaltatia.ipc.Activity.Login;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import app.account.DeleteAccountClickListener;
import app.account.ForgetPasswordSubmitTask;
import app.account.LoadCaptchaTask;
import app.account.RegistCodeCallback;
import app.account.RegisterSubmitTask;
import app.account.SendCodeTask;
import databinding.AccountFormBinding;
import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.dialog.CaptchaDialog;
import util.StringBuilders;
import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import java.util.Objects;

public class Gran_RegistAccountActivity extends BaseActivity {

    /**
     * Counts timerAction calls; the code button shows 180 minus this value.
     */
    public int elapsedSeconds;

    /**
     * Read by setupSubviews and confirmBtnAction; any value other than 1, 2 or 4 leaves the title
     * unchanged and makes the confirm button do nothing.
     */
    public static int registerMode = 1;//1表示注册，2表示忘记密码，4表示注销账户

    /**
     * The account the form acts on, shown in the disabled first field. Whether it contains "@"
     * decides between sending a code directly and the captcha path.
     */
    public static String defaultAccount;

    /**
     * Image handed to CaptchaDialog when a code is requested for an account without "@".
     */
    public static Bitmap captchaImage;

    /**
     * Together with defaultAccount, decides in onStart whether a captcha is loaded; both are kept
     * in saved state.
     */
    public static boolean onlyEmail;
    public CaptchaDialog captchaDialog;

    public AccountFormBinding binding;

    /**
     * 1 and 4 finish with result 1001, 2 logs in with the string in msg.obj and finishes with
     * 1002, and 5 logs out and finishes with 1003. 3 and 6 show the error for msg.arg1 and keep
     * the form open. The finishing cases stop the countdown first so timerAction stops touching
     * this screen's views. Codes not listed are ignored.
     */
    @Override
    public final void handleMessage(Message msg) {
        StringBuilders.of("result msg = ").append(msg.what);
        switch (msg.what) {
            case 1://register success
                stopTimer();
                mDialog.dismiss();
                showMessage(m_context, getString(R.string.Register_Success_Message));
                this.setResult(1001);
                this.finish();
                break;
            case 3:
                mDialog.dismiss();
                String account = (String) msg.obj;
                showMessage(m_context, DeviceManager2.INSTANCE.errorMessage(msg.arg1, !account.contains("@")));
                break;
            case 2://login
                stopTimer();
                mDialog.dismiss();

                // Login starts before the result is set, so the caller gets 1002 with the session
                // already begun.
                DeviceManager.instance.login((String) msg.obj);
                showMessage(m_context, getString(R.string.Register_Success_Message));
                this.setResult(1002);
                this.finish();
                break;
            case 4://forgetpassword
                stopTimer();
                mDialog.dismiss();
                showMessage(m_context, getString(R.string.ForgetPassword_Success_Message));

                this.setResult(1001);
                this.finish();
                break;
            case 5:
                stopTimer();
                mDialog.dismiss();
                // the deleted account's session ends here, as a password change ends it
                DeviceManager.instance.logout();
                showMessage(m_context, getString(R.string.DeleteAccount_Complete_Message));
                this.setResult(1003);
                this.finish();
                break;
            case 6:
                mDialog.dismiss();
                String accountName = (String) msg.obj;
                showMessage(m_context, DeviceManager2.INSTANCE.errorMessage(msg.arg1, !accountName.contains("@")));
                break;
        }
    }

    /**
     * Modes 1 and 2 share the same checks: the password in thirdEditText must match the format,
     * and the code in secondEditText must not be empty. The first failure returns before the
     * progress dialog appears.
     */
    public void confirmBtnAction(View v) {
        if (registerMode == 1) {
            //注册用户
            String password = binding.thirdEditText.getText().trim();
            String code = binding.secondEditText.getText().trim();

            // Allows 8 to 16 ASCII letters and digits with at least one digit and one uppercase
            // letter. For example, "Passw0rd" passes, while "password1" fails for having no
            // uppercase letter.
            String regexPassword = "^(?=.*[0-9])(?=.*[A-Z])[a-zA-Z0-9]{8,16}$";
            if (!password.matches(regexPassword)) {
                AppUtil.showNonCancelableDialog(m_context, getString(R.string.tip), getString(R.string.Register_Format_Password), null);
                return;
            }

            // Only emptiness is checked; a code of any other length goes to the task unchanged.
            if (code.length() == 0) {
                showMessage(m_context, getString(R.string.Captcha_Length_Message));
                return;
            }

            mDialog.showMessage(m_context, null);

            // The task gets this activity with the password and code; the account itself is not
            // passed here.
            Thread task = new Thread(new RegisterSubmitTask(this, password, code));
            task.start();

        } else if (registerMode == 2) {
            //忘记密码
            String password = binding.thirdEditText.getText().trim();
            String code = binding.secondEditText.getText().trim();

            String regexPassword = "^(?=.*[0-9])(?=.*[A-Z])[a-zA-Z0-9]{8,16}$";
            if (!password.matches(regexPassword)) {
                AppUtil.showNonCancelableDialog(m_context, getString(R.string.tip), getString(R.string.Register_Format_Password), null);
                return;
            }

            if (code.length() == 0) {
                showMessage(m_context, getString(R.string.Captcha_Length_Message));
                return;
            }

            mDialog.showMessage(m_context, null);

            Thread task = new Thread(new ForgetPasswordSubmitTask(this, password, code));
            task.start();

        } else if (registerMode == 4) {

            // Deletion validates nothing and shows no progress dialog before the user answers this
            // dialog.
            AppUtil.showDialog(m_context, getString(R.string.tip), getString(R.string.DeleteAccount_Confirm_Title), new DeleteAccountClickListener(this));

        }
    }

    /**
     * Checks each required view ID in turn, with missingId naming the one being checked so that
     * the exception reports the first one absent. After the views are set, saved state restores
     * the account and email flag before setupSubviews reads them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Objects.toString(savedInstanceState);
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131492919, null, false);
        int missingId = 2131296370;
        if (l_2.Q(root, 2131296370) != null) {
            missingId = 2131296538;
            Gran_CustomEditTextView firstEditText = (Gran_CustomEditTextView) l_2.Q(root, 2131296538);
            if (firstEditText != null) {
                missingId = 2131296545;
                Gran_CustomEditTextView secondEditText = (Gran_CustomEditTextView) l_2.Q(root, 2131296545);
                if (secondEditText != null) {
                    missingId = 2131296549;
                    Gran_CustomEditTextView thirdEditText = (Gran_CustomEditTextView) l_2.Q(root, 2131296549);
                    if (thirdEditText != null) {
                        missingId = 2131296697;
                        if (l_2.Q(root, 2131296697) != null) {
                            missingId = 2131296706;
                            LinearLayout inputLayout = (LinearLayout) l_2.Q(root, 2131296706);
                            if (inputLayout != null) {
                                missingId = 2131296824;
                                RelativeLayout contentLayout = (RelativeLayout) l_2.Q(root, 2131296824);
                                if (contentLayout != null) {
                                    missingId = 2131297060;
                                    TextView hintTextView = (TextView) l_2.Q(root, 2131297060);
                                    if (hintTextView != null) {
                                        missingId = 2131297061;
                                        TextView titleTextView = (TextView) l_2.Q(root, 2131297061);
                                        if (titleTextView != null) {
                                            RelativeLayout rootLayout = (RelativeLayout) root;
                                            binding = new AccountFormBinding(rootLayout, firstEditText, secondEditText, thirdEditText, inputLayout, contentLayout, hintTextView, titleTextView);
                                            setContentView(rootLayout);

                                            applayCustomActionBar("");
                                            translucentStatusBar();

                                            // Only on recreation; on a fresh start the static
                                            // fields keep their current values.
                                            if (savedInstanceState != null) {
                                                defaultAccount = savedInstanceState.getString("defaultAccount");
                                                onlyEmail = savedInstanceState.getBoolean("bOnlyEmail");
                                            }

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
        //布局中缺少必需的控件
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    /**
     * Stores the two static fields the form depends on, so that onCreate can restore them on
     * recreation.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("defaultAccount", defaultAccount);
        outState.putBoolean("bOnlyEmail", onlyEmail);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Fetches a captcha only when onlyEmail is false and the account lacks "@". It runs on
        // every start, so coming back to the screen fetches again, and a null account skips the
        // fetch.
        if (!onlyEmail && defaultAccount != null && !defaultAccount.contains("@")) {
            //重新获取图形验证码
            Thread task = new Thread(new LoadCaptchaTask(this));
            task.start();
        }
    }

    @Override
    public final void setupSubviews() {
        ViewGroup.MarginLayoutParams llp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.contentLayout.setLayoutParams(llp);

        if (1 == registerMode) {
            binding.titleTextView.setText(getString(R.string.account_register));
        } else if (2 == registerMode) {
            binding.titleTextView.setText(getString(R.string.account_forgetPassword));
        } else if (4 == registerMode) {
            binding.titleTextView.setText(getString(R.string.account_deleteacount));
        }
        // The account appears as a hint in a disabled field, so it is shown but cannot be edited,
        // and confirmBtnAction does not read it.
        binding.firstEditText.setHint(defaultAccount);
        binding.firstEditText.hideLeftIcon();
        binding.firstEditText.setRightIconVisible(false);
        binding.firstEditText.setEnable(false);

        binding.secondEditText.setHint(getString(R.string.Register_Enter_Captcha));
        binding.secondEditText.hideLeftIcon();
        binding.secondEditText.setCodeVisible(true);
        binding.secondEditText.setRightIconVisible(false);
        binding.secondEditText.setSecret(false);
        binding.secondEditText.updateCodeButton(getString(R.string.send_code), true);
        // Accounts with "@" get a code sent directly, with a progress dialog. For any other
        // account, CaptchaDialog opens first, built with captchaImage and a callback holding the
        // account.
        binding.secondEditText.setCodeButtonClickedListen(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (defaultAccount.contains("@")) {
                    //发送注册账号的验证码
                    mDialog.showMessage(m_context, null);

                    Thread task = new Thread(new SendCodeTask(Gran_RegistAccountActivity.this, defaultAccount));
                    task.start();
                } else {
                    //发送手机验证码时需要图形验证码
                    captchaDialog = new CaptchaDialog.Builder(m_context, captchaImage, new RegistCodeCallback(Gran_RegistAccountActivity.this, defaultAccount)).create();
                    captchaDialog.show();
                }

            }
        });

        binding.thirdEditText.setHint(getString(R.string.Register_Input_Password));
        binding.thirdEditText.hideLeftIcon();
        binding.thirdEditText.setRightIconVisible(true);
        binding.thirdEditText.setSecret(true);
        binding.thirdEditText.setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                binding.thirdEditText.toggleSecret();
            }
        });

        // Deletion needs no code or password, so the input block and format hint are hidden, and
        // the confirm button only opens the confirmation dialog.
        if (registerMode == 4) {
            binding.inputLayout.setVisibility(View.GONE);
            binding.hintTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Each call adds one to elapsedSeconds and updates the button on the main thread. After 30
     * calls it shows "150 s". On the 180th call the time reaches 0, so the timer stops and the
     * button gets the retry text with true, as it had the send text at setup.
     */
    @Override
    public final void timerAction() {
        super.timerAction();

        elapsedSeconds++;

        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Computed when the runnable runs, not when it was posted, so the label always
                // reflects the latest count.
                int time = 180 - elapsedSeconds;

                if (time > 0) {
                    binding.secondEditText.updateCodeButton(time + " s", false);
                } else {
                    stopTimer();
                    binding.secondEditText.updateCodeButton(getString(R.string.code_retry), true);
                }
            }
        });

    }

    /**
     * Stops the countdown before leaving, so that timerAction no longer posts view updates for
     * this screen.
     */
    @Override
    public final void willReturnBack() {
        stopTimer();
        super.willReturnBack();


    }

}
