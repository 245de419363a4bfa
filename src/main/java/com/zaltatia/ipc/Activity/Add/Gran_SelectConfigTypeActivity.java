/*
 * Lets the user pick how to configure a device, by Bluetooth, AP or QR code, and opens the
 * matching screen for a result. onCreate checks that a fixed set of views exists, builds the
 * binding, sets the action bar and status bar, and calls setupSubviews to register this activity
 * as the click listener of the three option layouts. onClick records the choice in
 * AppState.instance.configWay (0 for Bluetooth, 2 for AP, 1 for QR code) before launching with
 * request code 1111. When that screen returns a positive result code, this one passes the same
 * code back and finishes.
 */
package com.zaltatia.ipc.Activity.Add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;

import databinding.SelectConfigTypeBinding;
import app.device.AppState;
import logging.Logger;
import app.util.AppUtil;
import app.util.StatusBarUtil;

public class Gran_SelectConfigTypeActivity extends BaseActivity implements View.OnClickListener {

    public SelectConfigTypeBinding binding;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs every returned request and result code, including ones not handled below.
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);

        switch (requestCode) {
            case 1111: {
                // Only positive codes close this screen: e.g. 1 is passed up, while 0
                // (RESULT_CANCELED) and -1 (RESULT_OK) leave it open.
                if (resultCode > 0) {
                    // The code is passed on without the returned data intent.
                    setResult(resultCode);
                    finish();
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

        View view = getLayoutInflater().inflate(2131492925, null, false);
        // id of the view being looked up, reported if it is missing
        int missingId = 2131296615;
        // The six image views are only required to exist; none is stored in the binding.
        if ((ImageView) l_2.Q(view, 2131296615) != null) {
            missingId = 2131296616;
            if ((ImageView) l_2.Q(view, 2131296616) != null) {
                missingId = 2131296618;
                if ((ImageView) l_2.Q(view, 2131296618) != null) {
                    missingId = 2131296619;
                    if ((ImageView) l_2.Q(view, 2131296619) != null) {
                        missingId = 2131296639;
                        if ((ImageView) l_2.Q(view, 2131296639) != null) {
                            missingId = 2131296640;
                            if ((ImageView) l_2.Q(view, 2131296640) != null) {
                                missingId = 2131296682;
                                RelativeLayout apLayout = (RelativeLayout) l_2.Q(view, 2131296682);
                                if (apLayout != null) {
                                    missingId = 2131296684;
                                    RelativeLayout bleLayout = (RelativeLayout) l_2.Q(view, 2131296684);
                                    if (bleLayout != null) {
                                        missingId = 2131296690;
                                        LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
                                        if (contentLayout != null) {
                                            missingId = 2131296707;
                                            RelativeLayout qrcodeLayout = (RelativeLayout) l_2.Q(view, 2131296707);
                                            if (qrcodeLayout != null) {
                                                missingId = 2131297024;
                                                if ((TextView) l_2.Q(view, 2131297024) != null) {
                                                    missingId = 2131297061;
                                                    // Like the image views, the two text views are
                                                    // checked but not kept.
                                                    if ((TextView) l_2.Q(view, 2131297061) != null) {
                                                        RelativeLayout rootLayout = (RelativeLayout) view;
                                                        binding = new SelectConfigTypeBinding(rootLayout, apLayout,
                                                                bleLayout, contentLayout, qrcodeLayout);
                                                        setContentView(rootLayout);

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
                }
            }
        }
        // Reached only when a lookup returned null; the message uses the resource name of that ID.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onStart() {
        super.onStart();

    }

    @Override
    public final void setupSubviews() {
        RelativeLayout.LayoutParams noDataParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The content starts below the status bar offset, since the status bar is translucent.
        noDataParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        binding.contentLayout.setLayoutParams(noDataParams);

        // All three option layouts share onClick, which tells them apart by view ID.
        binding.qrcodeLayout.setOnClickListener(this);
        binding.apLayout.setOnClickListener(this);
        binding.bleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // These IDs match those used for bleLayout, apLayout and qrcodeLayout in onCreate.
        switch (view.getId()) {
            case 2131296684:// 蓝牙配置
            {
                // The configuration way is stored in shared state before the screen starts.
                AppState.instance.configWay = 0;
                AppUtil.startActivityForResult(this, Gran_BLEListActivity.class, null, 1111);
            }
            break;
            case 2131296682: // ap
            {
                AppState.instance.configWay = 2;
                AppUtil.startActivityForResult(this, Gran_ConfigByAPActivity.class, null, 1111);
            }
            break;
            case 2131296707: // qr code
            {
                AppState.instance.configWay = 1;
                AppUtil.startActivityForResult(this, Gran_ConfigByQRCodeActivity.class, null, 1111);
            }
            break;
        }
    }
}
