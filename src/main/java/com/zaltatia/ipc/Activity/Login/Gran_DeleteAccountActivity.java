/*
 * Shows the delete-account screen. The tip text contains a tappable privacy link, and the confirm
 * button hands off to Gran_RegistAccountActivity. Before that launch, the button sets two static
 * fields on that activity: registerMode becomes 4 and defaultAccount becomes the current
 * DeviceManager2 account. If the launched screen comes back with result 1003 under request 200,
 * this activity passes that code to its own caller and closes. onCreate builds the binding and
 * throws as soon as a required view is null. After that it sets up the status bar and title, then
 * runs setupSubviews.
 */
package com.zaltatia.ipc.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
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
import com.zaltatia.ipc.Activity.More.Gran_PrivacyActivity;

import java.util.Locale;

import views.DeleteAccountBinding;
import app.device.DeviceManager2;

public class Gran_DeleteAccountActivity extends BaseActivity {

    public DeleteAccountBinding binding;

    public void confirmBtnAction(View view) {
        // These are static fields, so they must be set before the launch below. There is no extras
        // bundle; the launch passes null.
        Gran_RegistAccountActivity.registerMode = 4;
        Gran_RegistAccountActivity.defaultAccount = DeviceManager2.INSTANCE.account;
        // Request code 200 is the value onActivityResult matches.
        AppUtil.startActivityForResult(this, Gran_RegistAccountActivity.class, null, 200);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            // Only 1003 is forwarded. Any other result, such as the user backing out, leaves this
            // screen open.
            if (resultCode == 1003) {
                setResult(resultCode);
                finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492901, null, false);
        // missingId always holds the id of the lookup being tried. If a lookup comes back null,
        // the exception at the end names that view.
        int missingId = 2131296370;
        Button confirmButton = (Button) l_2.Q(view, 2131296370);
        if (confirmButton != null) {
            missingId = 2131296690;
            LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
            if (contentLayout != null) {
                missingId = 2131297060;
                TextView tipsText = (TextView) l_2.Q(view, 2131297060);
                if (tipsText != null) {
                    binding = new DeleteAccountBinding((RelativeLayout) view, confirmButton, contentLayout, tipsText);
                    setContentView(binding.getRoot());

                    translucentStatusBar();

                    applayCustomActionBar(getString(2131820757));
                    setupSubviews();
                    return;
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupSubviews() {
        // The content is inset on three sides by this dimension. The top margin comes from
        // StatusBarUtil.getDefaultTopOffset instead.
        int padding = (int) getResources().getDimension(2131099865);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(padding, StatusBarUtil.getDefaultTopOffset(m_context), padding, padding);
        ((LinearLayout) binding.contentLayout).setLayoutParams(params);

        String privacy = getString(2131820761);
        // The privacy label is formatted into the tip template. lastIndexOf then finds where the
        // label landed, so the link spans exactly those characters.
        String str = String.format(Locale.ENGLISH, getString(2131820760), privacy);

        SpannableString spannableString = new SpannableString(str);
        int start = str.lastIndexOf(privacy);
        // onClick is overridden, so the empty URL is never opened. A tap instead starts
        // Gran_PrivacyActivity with extra "type" set to 3.
        URLSpan urlSpan = new URLSpan("") {
            @Override
            public final void onClick(View widget) {
                Intent intent = new Intent(m_context, Gran_PrivacyActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }

            @Override
            public final void updateDrawState(TextPaint paint) {
                // super is not called here, so the span only sets the link colour. The default
                // URLSpan underline is not applied.
                paint.setColor(m_context.getColor(2131034249));
            }
        };
        // Example: if the label starts at index 20 and has 7 characters, the span covers indexes
        // 20 to 26.
        spannableString.setSpan(urlSpan, start, start + privacy.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ((TextView) binding.tipsText).setText(spannableString);
        ((TextView) binding.tipsText).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }
}
