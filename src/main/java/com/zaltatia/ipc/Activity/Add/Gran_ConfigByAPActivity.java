/*
 * Guides the user to join the device's own Wi-Fi access point, whose network name starts with
 * "ZWAP_", before binding. onStart checks the current network name and relabels the confirm button
 * when the phone is already on such a network. confirmBtnAction either records the network name
 * and device ID in AppState and starts Gran_BindingDeviceActivity with request code 1111, or opens
 * the system Wi-Fi settings. A positive result from binding finishes this screen with the same
 * code.
 */
package com.zaltatia.ipc.Activity.Add;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;

import java.util.Locale;

import databinding.ConfigByApBinding;
import app.device.AppState;
import logging.Logger;
import app.util.AppUtil;
import app.util.StatusBarUtil;

public class Gran_ConfigByAPActivity extends BaseActivity {

    public ConfigByApBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492897, null, false);
        // missingId tracks the view being looked up, so the exception names the first required
        // view that is not found.
        int missingId = 2131296462;
        Button button = (Button) l_2.Q(view, 2131296462);
        if (button != null) {
            missingId = 2131296639;
            ImageView imageView = (ImageView) l_2.Q(view, 2131296639);
            if (imageView != null) {
                missingId = 2131296690;
                LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
                if (contentLayout != null) {
                    missingId = 2131297024;
                    TextView tipText = (TextView) l_2.Q(view, 2131297024);
                    if (tipText != null) {
                        missingId = 2131297061;
                        TextView titleText = (TextView) l_2.Q(view, 2131297061);
                        if (titleText != null) {
                            binding = new ConfigByApBinding((RelativeLayout) view, button, imageView, contentLayout, tipText, titleText);
                            setContentView(binding.getRoot());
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
    public void onStart() {
        super.onStart();

        // onStart runs again when the user returns from the Wi-Fi settings, so the button label
        // follows the network they joined.
        String ssid = AppUtil.getWifiSsid(m_context);

        if (ssid.startsWith("ZWAP_")) {
            ((Button) this.binding.confirmButton).setText(2131820992);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        AppState appState = AppState.instance;
        // Only the binding request (1111) with a positive result closes this screen, and that code
        // is passed up to this screen's caller.
        if(requestCode == 1111 && resultCode > 0){

            this.setResult(resultCode);
            finish();

        }
    }

    @Override
    public void setupSubviews() {
        // Pushes the content down by the default status-bar offset to sit below the translucent
        // status bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        this.binding.contentLayout.setLayoutParams(layoutParams);

        ((TextView) this.binding.titleText).setText(String.format(Locale.ENGLISH, getString(2131820656)));

    }

    public void confirmBtnAction(View view) {
        String ssid = AppUtil.getWifiSsid(m_context);

        // A network name with the "ZWAP_" prefix means the phone is already on the device's access
        // point.
        if (ssid.startsWith("ZWAP_")) {
            AppState.instance.apSsid = ssid;
            // The device ID is everything after the first underscore; for example, "ZWAP_AB12"
            // gives "AB12".
            String deviceId = ssid.substring(ssid.indexOf("_") + 1);
            AppState.instance.deviceId = deviceId;

            AppState appState = AppState.instance;
            AppUtil.startActivityForResult(this,  Gran_BindingDeviceActivity.class, null, 1111);

        } else {
            // When the phone is not on the device's network, this opens the system Wi-Fi settings
            // so the user can join it.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            m_context.startActivity(intent);
        }
    }
}
