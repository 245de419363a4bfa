/*
 * Checks an account's host status and then loads its host record for the unbind screen, with run()
 * as the only entry point. run() calls queryHostStatus, and its callback picks one of three
 * branches: status 3, a lookup through queryHost, or an error message. Work in the callbacks runs
 * off the UI thread. Anything that touches views or mDialog is posted with runOnUiThread, and each
 * branch dismisses mDialog before it shows anything. The captcha bitmap is stored on the activity
 * before the UI runnable is posted.
 */
package app.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;
import android.widget.LinearLayout;

import app.device.DeviceManager;
import app.device.DeviceManager2;

import com.zaltatia.ipc.Activity.Login.Gran_UnbindDeviceActivity;
import com.zaltatia.ipc.View.Gran_CustomEditTextView;

import org.json.JSONObject;

public final class AccountLoader
implements Runnable {
    /**
     * Keeps the activity whose views the callbacks update and the account string that both
     * registry queries send.
     */
    public AccountLoader(Gran_UnbindDeviceActivity activity, String account) {
        this.activity = activity;
        this.account = account;
    }

    @Override
    public final void run() {
        DeviceManager.instance.registry.queryHostStatus(this.account, new DeviceManager2.Callback() {
            @Override
            public final void onResult(int statusCode, Object object) {
                // On 200 the result object is cast straight to Integer, so the registry must pass
                // an Integer status here.
                if (statusCode == 200) {
                    // Status 3 stops the flow with a fixed message, and queryHost is never called.
                    if (((Integer)object).intValue() == 3) {
                        AccountLoader.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                AccountLoader.this.activity.mDialog.dismiss();
                                Gran_UnbindDeviceActivity unbindActivity = AccountLoader.this.activity;
                                unbindActivity.showMessage(unbindActivity.m_context, 2131821458);
                            }
                        });
                        // Returning here keeps the status-3 case from also running queryHost.
                        return;
                    }
                    DeviceManager.instance.registry.queryHost(AccountLoader.this.account, new DeviceManager2.Callback() {
                        @Override
                        public final void onResult(final int errorCode, final Object payload) {
                            // Fetches the image on the callback thread, before posting, so
                            // captchaImage is already set when the UI runnable runs.
                            Bitmap bitmap = DeviceManager2.INSTANCE.fetchImageCode();
                            Gran_UnbindDeviceActivity unbindActivity = AccountLoader.this.activity;
                            Bitmap image = bitmap;
                            if (bitmap == null) {
                                // Fall back to the bundled placeholder image
                                image = BitmapFactory.decodeResource(unbindActivity.getResources(), 2131624181);
                            }
                            unbindActivity.captchaImage = image;
                            AccountLoader.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public final void run() {
                                    AccountLoader.this.activity.mDialog.dismiss();
                                    int code = errorCode;
                                    // Only a 200 result is treated as a JSON host record; any
                                    // other code is turned into text by errorMessage.
                                    if (code == 200) {
                                        JSONObject jSONObject = (JSONObject)payload;
                                        // optString gives an empty string when the key is absent,
                                        // so the hint may end up blank rather than null.
                                        AccountLoader.this.activity.account = jSONObject.optString("account");
                                        Gran_UnbindDeviceActivity target = AccountLoader.this.activity;
                                        ((Gran_CustomEditTextView)target.binding.phoneEdit).setHint(target.account);
                                        // Hides the row with the id input and shows the account
                                        // and code rows, which switches the screen to the confirm
                                        // step.
                                        AccountLoader.this.activity.binding.didRow.setVisibility(8);
                                        AccountLoader.this.activity.binding.accountRow.setVisibility(0);
                                        ((LinearLayout)AccountLoader.this.activity.binding.codeRow).setVisibility(0);
                                        ((Button)AccountLoader.this.activity.binding.confirmButton).setText(2131821455);
                                    } else {
                                        Gran_UnbindDeviceActivity target = AccountLoader.this.activity;
                                        // The false flag is passed the same way on every error
                                        // path in this class.
                                        String message = DeviceManager.instance.registry.errorMessage(code, false);
                                        target.showMessage(target.m_context, message);
                                    }
                                }
                            });
                        }
                    });
                    // Returning here keeps a 200 status from falling through to the error message
                    // below.
                    return;
                }
                // Every non-200 status from queryHostStatus ends here. This path dismisses
                // mDialog like the others.
                AccountLoader.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        AccountLoader.this.activity.mDialog.dismiss();
                        Gran_UnbindDeviceActivity unbindActivity = AccountLoader.this.activity;
                        String message = DeviceManager.instance.registry.errorMessage(statusCode, false);
                        unbindActivity.showMessage(unbindActivity.m_context, message);
                    }
                });
            }
        });
    }

    /**
     * Public and final; every nested callback reaches the activity through this field.
     */
    public final Gran_UnbindDeviceActivity activity;
    public final String account;
}
