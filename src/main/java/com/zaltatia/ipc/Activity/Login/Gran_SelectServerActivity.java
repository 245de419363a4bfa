/*
 * Lets the user pick a server region and, in register mode 1, accept the privacy policy before
 * going on to account input. The region labels are reloaded from DeviceStore in onResume, so a
 * change made in the country screen shows on return. showAreaDialog installs a static callback
 * that stores the new region and rebuilds the server URLs. confirmBtnAction sets
 * Gran_RegistAccountActivity.onlyEmail from the region's sms flag and starts account input with
 * request code 200; results 1001 and 1002 from it are passed on to this screen's caller.
 */
package com.zaltatia.ipc.Activity.Login;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import app.account.SelectServerAgreeListener;
import app.account.SelectServerAgreementSpan;
import app.account.SelectServerPolicySpan;
import databinding.SelectServerBinding;
import app.device.DeviceManager2;
import app.dialog.PrivacyPolicyDialog;
import app.util.AppUtil;
import app.util.DeviceStore;
import app.util.StatusBarUtil;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Gran_SelectServerActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检查布局中必需的视图
        View view = getLayoutInflater().inflate(2131492928, null, false);
        // missingId moves ahead of each lookup so the exception names the first absent view. Some
        // of the checked views are required but are not stored in the binding.
        int missingId = 2131296370;
        if ((Button) l_2.Q(view, 2131296370) != null) {
            missingId = 2131296617;
            ImageView logo = (ImageView) l_2.Q(view, 2131296617);
            if (logo != null) {
                missingId = R.id.agreeCheck;
                ImageView agreeCheck = (ImageView) l_2.Q(view, R.id.agreeCheck);
                if (agreeCheck != null) {
                    missingId = 2131296697;
                    if ((LinearLayout) l_2.Q(view, 2131296697) != null) {
                        missingId = 2131296703;
                        LinearLayout agreeLayout = (LinearLayout) l_2.Q(view, 2131296703);
                        if (agreeLayout != null) {
                            missingId = 2131296824;
                            RelativeLayout contentLayout = (RelativeLayout) l_2.Q(view, 2131296824);
                            if (contentLayout != null) {
                                missingId = 2131296825;
                                if ((RelativeLayout) l_2.Q(view, 2131296825) != null) {
                                    missingId = 2131297017;
                                    TextView countryCode = (TextView) l_2.Q(view, 2131297017);
                                    if (countryCode != null) {
                                        missingId = 2131297018;
                                        TextView countryName = (TextView) l_2.Q(view, 2131297018);
                                        if (countryName != null) {
                                            missingId = 2131297042;
                                            TextView policyText = (TextView) l_2.Q(view, 2131297042);
                                            if (policyText != null) {
                                                missingId = 2131297061;
                                                if ((TextView) l_2.Q(view, 2131297061) != null) {
                                                    binding = new SelectServerBinding((RelativeLayout) view, logo,
                                                            agreeCheck, agreeLayout, contentLayout, countryCode,
                                                            countryName, policyText);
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
        if (binding == null) {
            String s = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
            throw new NullPointerException(s);
        }
        setContentView(view);
        translucentStatusBar();
        applayCustomActionBar("");
        setupSubviews();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshed on every resume, because the region may have been changed while another screen
        // was on top.
        refreshCountryText();
    }

    @Override
    public void onDestroy() {
        // Clears the static callback only if it is still this screen's, so a callback installed by
        // another instance survives. Clearing it keeps the static field from holding this activity
        // after it is destroyed.
        if (Gran_SelectCountryActivity.areaSelectedCallback == areaListener) {
            Gran_SelectCountryActivity.areaSelectedCallback = null;
        }
        areaListener = null;
        super.onDestroy();
    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        param.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.contentLayout.setLayoutParams(param);

        if (AppUtil.initialized) {
            binding.logo.setImageResource(2131623954);
        }

        // The agreement row appears only in register mode 1, with the checkbox restored from the
        // g_agreedPrivacyKey preference.
        if (Gran_RegistAccountActivity.registerMode == 1)
        {
            binding.agreeLayout.setVisibility(View.VISIBLE);
            binding.agreeCheck.setOnClickListener(this);
            binding.agreeCheck.setSelected(DeviceStore.getBooleanPref(m_context, "g_agreedPrivacyKey"));

            String policyAgreement = String.format(Locale.ENGLISH, "%s", getString(R.string.privacypolicy_agreement));
            String policyName = String.format(Locale.ENGLISH, "%s", getString(R.string.privacypolicy_title));
            // Both names are substituted into the privacypolicy template, then found with
            // lastIndexOf so that each one gets its own clickable span.
            String policy = String.format(Locale.ENGLISH, getString(R.string.privacypolicy), policyAgreement, policyName);

            // 设置点击的链接
            SpannableString spannableString = new SpannableString(policy);
            int idx0 = policy.lastIndexOf((String) policyAgreement);
            int idx1 = policy.lastIndexOf((String) policyName);
            try {
                spannableString.setSpan(new SelectServerAgreementSpan(this), idx0, idx0 + policyAgreement.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new SelectServerPolicySpan(this), idx1, idx1 + policyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {}

            binding.policyText.setText(spannableString);
            // LinkMovementMethod is needed for the spans to receive taps.
            binding.policyText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public final void refreshCountryText() {
        // A missing countryName or areaCode stops at the first missing field, leaving the earlier
        // text in place, and only logs the error.
        JSONObject area = (JSONObject) DeviceStore.getServerRegion(m_context);
        try {
            binding.countryName.setText(area.getString("countryName"));
            binding.countryCode.setText("+" + area.getInt("areaCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 200 is the account-input screen. Results 1001 and 1002 are forwarded to this
        // screen's caller and this screen closes; other results keep it open.
        if (requestCode == 200 && (resultCode == 1001 || resultCode == 1002)) {
            setResult(resultCode);
            finish();
        }
    }

    public void showAreaDialog(View v) {
        // The listener is also kept in areaListener so onDestroy can tell whether the static
        // callback is still this one.
        Gran_SelectCountryActivity.areaSelectedCallback = areaListener = new Gran_SelectCountryActivity.AreaSelectListener() {
            @Override
            public void onAreaSelected(JSONObject area) {
                // The region is stored before refreshCountryText runs, because that method reads
                // it back from DeviceStore.
                DeviceStore.setServerRegion(m_context, area);
                DeviceManager2.INSTANCE.initServerUrls();
                refreshCountryText();
            }
        };
        AppUtil.startActivity(m_context, Gran_SelectCountryActivity.class, null);
    }

    public void confirmBtnAction(View v) {
        // In register mode 1, an unchecked agreement shows the privacy dialog instead of
        // continuing.
        if (Gran_RegistAccountActivity.registerMode == 1) {
            if (!binding.agreeCheck.isSelected()) {
                new PrivacyPolicyDialog.Builder(m_context, new SelectServerAgreeListener(this)).create().show();
                return;
            }
        }

        // onlyEmail is true for the Other region; otherwise it is the inverse of the sms flag, so
        // sms true gives false. A missing field makes it false.
        boolean onlyEmail = true;
        JSONObject area = (JSONObject) DeviceStore.getServerRegion(DeviceManager2.INSTANCE.context);
        try {
            if (!area.getString("countryCode").equals("Other")) {
                onlyEmail = !area.getBoolean("sms");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onlyEmail = false;
        }
        Gran_RegistAccountActivity.onlyEmail = onlyEmail;
        // Started for result with request code 200, which onActivityResult checks.
        AppUtil.startActivityForResult(Gran_SelectServerActivity.this, Gran_InputAccountActivity.class, null, 200);
    }

    final static public int defaultCode = 0;
    public SelectServerBinding binding;
    private Gran_SelectCountryActivity.AreaSelectListener areaListener;

    @Override
    public void onClick(View v) {
        // Toggles the agreement mark and saves it under g_agreedPrivacyKey, the same key
        // setupSubviews restores it from.
        if (v.getId() == R.id.agreeCheck) {
            binding.agreeCheck.setSelected(!binding.agreeCheck.isSelected());
            DeviceStore.setBoolean(m_context, "g_agreedPrivacyKey", binding.agreeCheck.isSelected());
        }
    }
}
