/*
 * Lets the user change either the account password or a device's password, chosen in onCreate by
 * the isModifyUserPwd extra. confirmBtnAction checks the three fields in order, then shows a
 * progress dialog and starts ModifyPasswordTask or ModifyPasswordDeviceTask on a new thread. In
 * device mode, onStart registers ModifyPwdResultReceiver and onStop removes it. The receiver
 * matches the device ID, saves the new password in the device registry, disconnects the device and
 * offers a dialog that leaves the screen. The binding built in onCreate must exist before
 * setupSubviews, confirmBtnAction or the receiver run.
 */
package com.zaltatia.ipc.Activity.Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import app.account.ModifyPasswordDeviceTask;
import app.account.ModifyPasswordTask;
import databinding.AccountFormBinding;
import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.dialog.IndexClickListener;
import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import java.util.Map;

public class Gran_ModifyUserPwdActivity extends BaseActivity {

    /**
     * Set in onCreate only after every required view is found; confirmBtnAction, setupSubviews and
     * the receiver all read it.
     */
    public AccountFormBinding binding;

    /**
     * Overwritten in onCreate from the intent extra of the same name, which defaults to true when
     * absent; onStart and onStop read it to decide whether a receiver is needed.
     */
    public boolean isModifyUserPwd = true;//修改用户密码；若为false，则是修改设备密码

    /**
     * Looked up from the "devid" extra in device mode only and left null otherwise; the receiver,
     * which is registered only in device mode, reads its deviceId.
     */
    public DeviceInfo device = null;

    /**
     * Created and registered in onStart, then set back to null in onStop, so a second onStart with
     * no onStop in between does not register it twice.
     */
    public ModifyPwdResultReceiver resultReceiver = null;

    /**
     * Runs on the main thread, as receivers registered without a handler do, so it can read views
     * and dismiss dialogs directly and moves only the registry work to a worker thread.
     */
    public final class ModifyPwdResultReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.welteren.gcd10000.RET_MODIFY_PWD")) {
                final String DID = intent.getStringExtra("DID");
                String result = intent.getStringExtra("result");

                // Results for other devices are ignored, and the progress dialog stays up until a
                // broadcast for this device arrives; any result other than "ok" counts as failure.
                if (!DID.equals(device.deviceId))
                    return;

                if (result.equals("ok")) {

                    // Read on the main thread before the worker starts, from the same field
                    // confirmBtnAction took the new password from.
                    final String password = binding.thirdEditText.getText().trim();

                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            DeviceManager manager = DeviceManager.instance;
                            // The password is saved against the device ID and then the device is
                            // disconnected, both off the main thread; only after both does the UI
                            // dismiss the progress dialog and show the success dialog.
                            manager.registry.modifyDevice(null, password, null, device.deviceId);
                            manager.disconnectDevice2(device.deviceId);

                            runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    mDialog.dismiss();
                                    //密码修改成功，返回
                                    AppUtil.showNonCancelableDialog(m_context, getString(R.string.tip), getString(R.string.DevModifyPwdOK), new IndexClickListener() {
                                        @Override
                                        public final void didClickedIndex(int index) {
                                            // Only index 1 leaves the screen; any other index does
                                            // nothing here.
                                            if (index == 1) {
                                                willReturnBack();

                                            }
                                        }
                                    });

                                }
                            });
                        }
                    }).start();

                } else {
                    mDialog.dismiss();
                    showMessage(m_context, R.string.Device_Modify_Password_Error_Message);
                }

            }
        }
    }

    /**
     * secondEditText holds the old password, thirdEditText the new one and firstEditText the
     * confirmation, matching the hints set in setupSubviews. The first failed check shows a
     * message and returns before any dialog or thread starts.
     */
    public void confirmBtnAction(View view) {
        String oldPassword, newPassword, confirmPassword;

        if (isModifyUserPwd) {
            oldPassword = binding.secondEditText.getText().trim();
            newPassword = binding.thirdEditText.getText().trim();
            confirmPassword = binding.firstEditText.getText().trim();

            // The old password is checked locally only in account mode, against stored account
            // info; when no info is stored, the check is skipped.
            Map<String, String> item = DeviceStore.getAccountInfo(m_context);
            if (item != null && !oldPassword.equals(item.get("password"))) {
                showMessage(m_context, getString(R.string.Account_Password_Not_Equal));
                return;
            }

            // Allows 8 to 16 ASCII letters and digits, with at least one digit and one uppercase
            // letter. For example, "Abcdefg1" passes, "abcdefg1" fails for having no uppercase
            // letter, and "Abc1" fails for being too short.
            String regexPassword = "^(?=.*[0-9])(?=.*[A-Z])[a-zA-Z0-9]{8,16}$";
            if (!newPassword.matches(regexPassword)) {
                AppUtil.showNonCancelableDialog(m_context, getString(R.string.tip), getString(R.string.Register_Format_Password), null);
                return;
            }

            // Format is checked before equality, so a badly formed password reports the format
            // error even when the two entries differ.
            if (!newPassword.equals(confirmPassword)) {
                showMessage(m_context, getString(R.string.Account_Has_Unequal_Password));
                return;
            }

            //账号密码修改
            mDialog.showMessage(m_context, null);

            Thread task = new Thread(new ModifyPasswordTask(this, oldPassword, newPassword));
            task.start();
        } else {
            // Device mode makes no local check of the old password; the typed value goes to the
            // task as it is.
            oldPassword = binding.secondEditText.getText().trim();
            newPassword = binding.thirdEditText.getText().trim();
            confirmPassword = binding.firstEditText.getText().trim();

            String regexPassword = "^(?=.*[0-9])(?=.*[A-Z])[a-zA-Z0-9]{8,16}$";
            if (!newPassword.matches(regexPassword)) {
                AppUtil.showNonCancelableDialog(m_context, getString(R.string.tip), getString(R.string.Device_Modify_Pws_Format_Password), null);
                return;
            }

            if (!newPassword.equals(confirmPassword)) {
                showMessage(m_context, getString(R.string.Device_Modify_Password_Error_Repeat_Password));
                return;
            }

            // In device mode this dialog is dismissed by ModifyPwdResultReceiver, so it depends on
            // onStart having registered the receiver.
            mDialog.showMessage(m_context, null);

            Thread task = new Thread(new ModifyPasswordDeviceTask(this, oldPassword, newPassword));
            task.start();
        }

    }

    /**
     * Checks each required view ID in turn. missingId is set before each check so that, when one
     * yields null, the thrown exception names that ID. Only when all are present does it set the
     * content view, read the mode and device, and call setupSubviews.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = getLayoutInflater().inflate(2131492915, null, false);
        int missingId = 2131296370;
        if (l_2.Q(root, 2131296370) != null) {
            missingId = 2131296541;
            Gran_CustomEditTextView firstEditText = (Gran_CustomEditTextView) l_2.Q(root, 2131296541);
            if (firstEditText != null) {
                missingId = 2131296548;
                Gran_CustomEditTextView secondEditText = (Gran_CustomEditTextView) l_2.Q(root, 2131296548);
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

                                            Intent intent = getIntent();
                                            isModifyUserPwd = intent.getBooleanExtra("isModifyUserPwd", true);
                                            if (!isModifyUserPwd) {
                                                String devid = intent.getStringExtra("devid");
                                                device = DeviceManager.instance.findDevice(devid);
                                            }
                                            applayCustomActionBar("");

                                            translucentStatusBar();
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

    @Override
    public final void onStart() {
        super.onStart();

        if (!isModifyUserPwd) {

            if (resultReceiver == null) {
                resultReceiver = new ModifyPwdResultReceiver();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.welteren.gcd10000.RET_MODIFY_PWD");
                // From API 26 the three-argument overload is used to flag the receiver as not
                // exported; older versions use the two-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    m_context.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else
                    m_context.registerReceiver(resultReceiver, intentFilter);

            }

        }

    }

    @Override
    public final void onStop() {
        super.onStop();


        if (!isModifyUserPwd) {
            // unregisterReceiver throws when the receiver is not registered; that exception is
            // discarded, and the field is cleared so the next onStart registers afresh.
            try {
                m_context.unregisterReceiver(resultReceiver);
            } catch (Exception e) {

            }
            resultReceiver = null;
        }

    }

    @Override
    public final void setupSubviews() {

        // Pushes the content below the translucent status bar by the default top offset; otherwise
        // the content fills its parent.
        ViewGroup.MarginLayoutParams llp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        llp.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.contentLayout.setLayoutParams(llp);

        // All three fields start masked, and each one's right icon toggles between masked and
        // plain text.
        binding.secondEditText.setHint(getString(R.string.Device_Modify_PWS_Input_Old_Password));
        binding.secondEditText.hideLeftIcon();
        binding.secondEditText.setRightIconVisible(true);
        binding.secondEditText.setSecret(true);
        binding.secondEditText.setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                binding.secondEditText.toggleSecret();
            }
        });
        binding.thirdEditText.setHint(getString(R.string.Device_Modify_PWS_Input_New_Password));
        binding.thirdEditText.hideLeftIcon();
        binding.thirdEditText.setRightIconVisible(true);
        binding.thirdEditText.setSecret(true);
        binding.thirdEditText.setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                binding.thirdEditText.toggleSecret();
            }
        });
        binding.firstEditText.setHint(getString(R.string.Device_Modify_PWS_Input_Confirm_Password));
        binding.firstEditText.hideLeftIcon();
        binding.firstEditText.setRightIconVisible(true);
        binding.firstEditText.setSecret(true);
        binding.firstEditText.setRightViewClickedListen(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                binding.firstEditText.toggleSecret();
            }
        });
        // Shows the same format rule that confirmBtnAction reports in this mode when the new
        // password fails the pattern.
        if (isModifyUserPwd)
            binding.hintTextView.setText(R.string.Register_Format_Password);
        else
            binding.hintTextView.setText(R.string.Device_Modify_Pws_Format_Password);

    }


}
