/*
 * Shows the outcome of binding a device, read from the "isSucceed" and "devid" intent extras. On
 * success the user may type an alias, which is sent with DeviceManager2 on a background thread
 * before the app returns to MainActivity with result 1. On failure the confirm button finishes the
 * screen with result 2. Back presses are ignored, so the buttons are the only way out.
 */
package com.zaltatia.ipc.Activity.Add;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import databinding.BindingDeviceResultBinding;
import app.device.DeviceManager2;
import app.util.AppUtil;

public class Gran_BindingDeviceResultActivity extends BaseActivity {

    public BindingDeviceResultBinding binding;
    public boolean succeed = false;
    /**
     * Taken from the "devid" extra; it names the device that the alias update applies to.
     */
    public String deviceId = null;//设备ID
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492895, null, false);
        // missingId tracks the view being looked up, so the exception names the first required
        // view that is not found.
        int missingId = 2131296370;
        Button button = (Button) l_2.Q(view, 2131296370);
        if (button != null) {
            missingId = 2131296375;
            Button secondButton = (Button) l_2.Q(view, 2131296375);
            if (secondButton != null) {
                missingId = 2131296539;
                Gran_CustomEditTextView editText = (Gran_CustomEditTextView) l_2.Q(view, 2131296539);
                if (editText != null) {
                    missingId = 2131296649;
                    ImageView imageView = (ImageView) l_2.Q(view, 2131296649);
                    if (imageView != null) {
                        missingId = 2131297061;
                        TextView titleText = (TextView) l_2.Q(view, 2131297061);
                        if (titleText != null) {
                            LinearLayout layout = (LinearLayout) view;
                            binding = new BindingDeviceResultBinding(layout, button, secondButton, editText, imageView, titleText);
                            setContentView(layout);
                            translucentStatusBar();
                            // Both extras are read before setupSubviews, because that method
                            // branches on succeed. A missing "isSucceed" extra counts as failure.
                            succeed = getIntent().getBooleanExtra("isSucceed", false);
                            deviceId = getIntent().getStringExtra("devid");
                            setupSubviews();
                            return;
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Left empty so the system back action does nothing here.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void setupSubviews() {
        super.setupSubviews();
        // On success the name field stays visible without its side icons and the exit button is
        // hidden. On failure the name field is hidden and the confirm button is relabelled.
        if(succeed){
            ((TextView) binding.titleText).setText(getString(2131820619));
            ((Gran_CustomEditTextView) binding.nameEdit).hideLeftIcon();
            ((Gran_CustomEditTextView) binding.nameEdit).setRightIconVisible(false);
            ((Gran_CustomEditTextView) binding.nameEdit).setHint(getString(2131820613));
            ((ImageView) binding.statusIcon).setSelected(true);
            ((Button) binding.exitButton).setVisibility(View.GONE);

        }else{
            ((TextView) binding.titleText).setText(getString(2131820617));
            ((ImageView) binding.statusIcon).setSelected(false);
            ((Gran_CustomEditTextView) binding.nameEdit).setVisibility(View.GONE);
            ((Button) binding.confirmButton).setText(2131820618);
        }

    }

    public void confirmBtnAction(View view) {
        if(succeed){
            // The alias is trimmed first, so an all-space entry counts as empty and skips the
            // rename.
            String alias = ((Gran_CustomEditTextView) this.binding.nameEdit).getText().trim();
            if (alias.length() > 0) {
                // modifyDevice runs off the UI thread. Navigation is posted back to the UI thread
                // only after that call returns.
                new Thread(() -> {
                    DeviceManager2.INSTANCE.modifyDevice(alias, null, null, deviceId);
                    runOnUiThread(() -> exitBtnAction(null));
                }).start();
            } else {
                exitBtnAction(null);
            }
        }else{
            // Result 2 tells the caller that binding failed.
            setResult(2);
            finish();
        }
    }

    public void exitBtnAction(View view) {
        // Sets the static MainActivity.pendingNavigation flag before starting MainActivity, then
        // returns result 1 to this screen's caller.
        MainActivity.pendingNavigation = true;
        AppUtil.startActivity(m_context, MainActivity.class, null);
        setResult(1);
        finish();
    }
}
