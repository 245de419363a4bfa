/*
 * Shows how to reset the camera before setup and leads on to the Wi-Fi entry screen. The picture
 * shown depends on the static resetType, read once in setupSubviews. The help button swaps the
 * title and tip text and hides its own link. Confirm opens Gran_InputWifiActivity with request
 * code 1111, and positive results from it are passed on to this screen's caller before it closes.
 */
package com.zaltatia.ipc.Activity.Add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;

import databinding.ResetDeviceBinding;

import logging.Logger;

import app.util.AppUtil;
import app.util.StatusBarUtil;

public class Gran_ResetDeviceActivity extends BaseActivity {

    public ResetDeviceBinding binding;

    /**
     * Read only in setupSubviews, so it must be set before this activity is created. Value 1 and
     * value 2, the default, each pick their own image; any other value keeps the layout's image.
     */
    public static int resetType = 2;

    /**
     * Changes the text in place and hides the help link; nothing restores the first text while the
     * screen stays open.
     */
    public void helpBtnAction(View sender) {
        ((TextView) binding.titleText).setText(getString(2131820648));
        ((TextView) binding.tipText).setText(getString(2131820649));
        ((TextView) binding.helpText).setVisibility(View.GONE);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = getLayoutInflater().inflate(2131492920, null, false);
        // id of the first required view that could not be found
        int missingId = 2131296462;
        // missingId is updated before each lookup, so the exception below names the first view the
        // layout lacks.
        Button button = (Button) l_2.Q(view, 2131296462);
        if (button != null) {
            missingId = 2131296624;
            ImageView imageView = (ImageView) l_2.Q(view, 2131296624);
            if (imageView != null) {
                missingId = 2131296690;
                LinearLayout contentLayout = (LinearLayout) l_2.Q(view, 2131296690);
                if (contentLayout != null) {
                    missingId = 2131297024;
                    TextView firstTextView = (TextView) l_2.Q(view, 2131297024);
                    if (firstTextView != null) {
                        missingId = 2131297029;
                        TextView secondTextView = (TextView) l_2.Q(view, 2131297029);
                        if (secondTextView != null) {
                            missingId = 2131297061;
                            TextView thirdTextView = (TextView) l_2.Q(view, 2131297061);
                            if (thirdTextView != null) {
                                binding = new ResetDeviceBinding((RelativeLayout) view, button, imageView, contentLayout,
                                        firstTextView, secondTextView, thirdTextView);
                                setContentView(binding.getRoot());

                                // custom my title area
                                applayCustomActionBar("");

                                // translucent status bar
                                translucentStatusBar();

                                setupSubviews();
                                return;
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
        // set position
        RelativeLayout.LayoutParams rlp;
        rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int topOffset1 = StatusBarUtil.getDefaultTopOffset(m_context);
        rlp.setMargins(0, topOffset1, 0, 0);
        ((LinearLayout) binding.contentLayout).setLayoutParams(rlp);

        // Example: with the default 2 the second image resource is shown.
        if (Gran_ResetDeviceActivity.resetType == 1) {
            ((ImageView)binding.imageView).setImageResource(2131623992);
        } else if (Gran_ResetDeviceActivity.resetType == 2) {
            ((ImageView)binding.imageView).setImageResource(2131623994);
        }
    }

    public void confirmBtnAction(View sender) {
        AppUtil.startActivityForResult(
                this,
                Gran_InputWifiActivity.class,
                null,
                1111);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult requestcode = " + requestCode + " result code = " + resultCode);
        // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so a back press from the Wi-Fi screen
        // leaves this screen open, and only positive custom codes close it.
        if (resultCode > 0) {
            if (requestCode == 1111) {
                setResult(resultCode);
                finish();
            }
        }
    }
}
