/*
 * Shows the ways to start adding a device: entering a device ID by hand, scanning a QR code, or
 * resetting a device. onCreate checks that a fixed set of views exists, builds the binding, sets
 * the titled action bar and status bar, calls AppState.instance.reset() and then setupSubviews,
 * which registers this activity as the click listener of seven views. onClick maps view IDs to the
 * manual-entry, QR-scan or reset screen, each started with request code 1111. Only a result code
 * of exactly 1 from those screens makes this one pass 1 back and finish.
 */
package com.zaltatia.ipc.Activity.Add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.View.Gran_LinearLayoutButton;
import com.zxing.activity.Gran_QRCodeScanActivity;

import databinding.SelectDeviceTypeBinding;
import app.device.AppState;
import logging.Logger;
import app.util.AppUtil;
import app.util.StatusBarUtil;

public class Gran_SelectDeviceTypeActivity extends BaseActivity implements View.OnClickListener {

    public SelectDeviceTypeBinding binding;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs every returned request and result code, including ones that leave the screen open.
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);

        switch (requestCode) {
            case 1111: {
                if (resultCode > 0) {

                    // Unlike the config-type screen, only 1 closes this one; e.g. 2 passes the
                    // outer check but the screen stays open.
                    if (resultCode == 1) {
                        setResult(resultCode);
                        finish();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(2131492927, null, false);
        // id of the view being looked up, reported if it is missing
        int missingId = 2131296381;
        Gran_LinearLayoutButton manualAddButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296381);
        if (manualAddButton != null) {
            missingId = 2131296413;
            Gran_LinearLayoutButton scanButton = (Gran_LinearLayoutButton) l_2.Q(view, 2131296413);
            if (scanButton != null) {
                missingId = 2131296679;
                LinearLayout qrcodeLayout = (LinearLayout) l_2.Q(view, 2131296679);
                if (qrcodeLayout != null) {
                    missingId = 2131296693;
                    LinearLayout scanLayout = (LinearLayout) l_2.Q(view, 2131296693);
                    if (scanLayout != null) {
                        missingId = 2131296699;
                        LinearLayout manualAddLayout = (LinearLayout) l_2.Q(view, 2131296699);
                        if (manualAddLayout != null) {
                            missingId = 2131296700;
                            LinearLayout scanCodeLayout = (LinearLayout) l_2.Q(view, 2131296700);
                            if (scanCodeLayout != null) {
                                missingId = 2131296714;
                                LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296714);
                                if (contentLayout != null) {
                                    missingId = 2131296717;
                                    LinearLayout resetLayout = (LinearLayout) l_2.Q(view, 2131296717);
                                    if (resetLayout != null) {
                                        missingId = 2131296824;
                                        // This last view is only required to exist and is not
                                        // stored in the binding.
                                        if ((RelativeLayout) l_2.Q(view, 2131296824) != null) {
                                            RelativeLayout rootLayout = (RelativeLayout) view;
                                            binding = new SelectDeviceTypeBinding(rootLayout, manualAddButton, scanButton,
                                                    qrcodeLayout, scanLayout, manualAddLayout, scanCodeLayout,
                                                    contentLayout, resetLayout);
                                            setContentView(rootLayout);

                                            applayCustomActionBar(getString(2131820628));

                                            translucentStatusBar();

                                            // Shared add-device state is reset each time this
                                            // screen is created, before any option can be chosen.
                                            AppState.instance.reset();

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
        // Reached only when a lookup returned null; the message uses the resource name of that ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void setupSubviews() {

        // Height wraps its content, and the top margin is the status bar offset plus a dimension
        // resource.
        RelativeLayout.LayoutParams noDataParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noDataParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context) + (int) getResources().getDimension(2131099879), 0, 0);
        binding.contentLayout.setLayoutParams(noDataParams);

        // Buttons and layouts share onClick, which tells them apart by view ID.
        binding.scanButton.setOnClickListener(this);
        binding.manualAddButton.setOnClickListener(this);
        binding.scanCodeLayout.setOnClickListener(this);
        binding.scanLayout.setOnClickListener(this);
        binding.manualAddLayout.setOnClickListener(this);
        binding.resetLayout.setOnClickListener(this);
        binding.qrcodeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // manualAddButton and manualAddLayout (the ID below) open the same manual entry
            // screen.
            case 2131296381:// 手动输入设备ID
            {
                AppUtil.startActivityForResult(this, Gran_ManualAddActivity.class, null, 1111);
            }
            break;
            // scanButton, qrcodeLayout, scanLayout and scanCodeLayout all open the QR code
            // scanner.
            case 2131296413:// 扫描二维码连接
            case 2131296679:// 扫描二维码连接
            case 2131296693:// 扫描二维码连接
            case 2131296700:// 扫描二维码连接
            {
                AppUtil.startActivityForResult(this, Gran_QRCodeScanActivity.class, null, 1111);
            }
            break;

            case 2131296699:// 手动输入设备ID
            {
                AppUtil.startActivityForResult(this, Gran_ManualAddActivity.class, null, 1111);
            }
            break;

            case 2131296717://重置设备
            {
                // resetType is static, so the value 2 set here stays in place for the reset screen
                // and later uses.
                Gran_ResetDeviceActivity.resetType = 2;
                AppUtil.startActivityForResult(this, Gran_ResetDeviceActivity.class, null, 1111);
            }
            break;
        }
    }
}
