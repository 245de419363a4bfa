/*
 * Asks the user for an account identifier and validates it against the onlyEmail flag. A valid
 * value is stored in Gran_RegistAccountActivity.defaultAccount, and that activity is started with
 * request 200. setupSubviews also reads static fields on Gran_RegistAccountActivity. registerMode
 * picks the title, onlyEmail picks the hint, and any existing defaultAccount prefills the field. A
 * result of 1001 or 1002 is passed back to this screen's caller, then this screen finishes, so the
 * callers above it can react as well. onCreate binds the views and throws naming the first
 * required view that is missing.
 */
package com.zaltatia.ipc.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import app.util.AppUtil;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import java.util.regex.Pattern;

import viewbinding.ActivityBinding;

public class Gran_InputAccountActivity extends BaseActivity {

    public ActivityBinding binding;

    public void confirmBtnAction(View view) {
        // The text is trimmed, so input that is only spaces counts as empty.
        String str = ((Gran_CustomEditTextView) binding.accountInput).getText().trim();
        if ((str.isEmpty() || (Gran_RegistAccountActivity.onlyEmail && (!str.contains("@")))) || (!Gran_RegistAccountActivity.onlyEmail && (!str.contains("@")) && !Pattern.compile("[0-9]*").matcher(str).matches())) {
            // The error text depends on the mode, just like the hint set in setupSubviews.
            showMessage(m_context, getString(Gran_RegistAccountActivity.onlyEmail ? 2131820901 : 2131820902));
            return;
        }
        // The value travels through the static field, not the intent; the launch passes null
        // extras.
        Gran_RegistAccountActivity.defaultAccount = str;
        AppUtil.startActivityForResult(this, Gran_RegistAccountActivity.class, null, 200);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // Both success-type codes are passed up unchanged. Any other result keeps this screen
            // open so the user can edit the account.
            if (resultCode == 1001 || resultCode == 1002) {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492906, null, false);
        // missingId is updated before each lookup, so the thrown message names the first view that
        // came back null.
        int missingId = 2131296370;
        Button confirmButton = (Button) l_2.Q(view, 2131296370);
        if (confirmButton != null) {
            missingId = 2131296538;
            Gran_CustomEditTextView accountInput = (Gran_CustomEditTextView) l_2.Q(view, 2131296538);
            if (accountInput != null) {
                missingId = 2131296697;
                LinearLayout inputLayout = (LinearLayout) l_2.Q(view, 2131296697);
                if (inputLayout != null) {
                    missingId = 2131296824;
                    RelativeLayout topLayout = (RelativeLayout) l_2.Q(view, 2131296824);
                    if (topLayout != null) {
                        missingId = 2131297061;
                        TextView titleText = (TextView) l_2.Q(view, 2131297061);
                        if (titleText != null) {
                            binding = new ActivityBinding((RelativeLayout) view, confirmButton, accountInput,
                                    inputLayout, topLayout, titleText);
                            setContentView(binding.getRoot());

                            // The action bar gets an empty title; the screen's heading is in
                            // titleText.
                            applayCustomActionBar("");
                            translucentStatusBar();

                            setupSubviews();
                            return;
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
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Only the top layout is pushed down, by the status-bar offset. It gets no side or bottom
        // margin.
        params.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        ((RelativeLayout) binding.topLayout).setLayoutParams(params);

        // The login screen's register link sets mode 1 and its forgot-password link sets mode 2.
        // Any other mode keeps the title from the layout.
        if (Gran_RegistAccountActivity.registerMode == 1) {
            ((TextView) binding.titleText).setText(getString(2131820919));
        } else if (Gran_RegistAccountActivity.registerMode == 2) {
            ((TextView) binding.titleText).setText(getString(2131820917));
        }
        ((Gran_CustomEditTextView) binding.accountInput).setHint(getString(Gran_RegistAccountActivity.onlyEmail ? 2131820899 : 2131820929));
        ((Gran_CustomEditTextView) binding.accountInput).hideLeftIcon();
        ((Gran_CustomEditTextView) binding.accountInput).setRightIconVisible(false);
        // On the register path, the login screen sets defaultAccount to null, so the field starts
        // empty.
        if (Gran_RegistAccountActivity.defaultAccount != null) {
            ((Gran_CustomEditTextView) binding.accountInput).setText(Gran_RegistAccountActivity.defaultAccount);
        }
    }
}
