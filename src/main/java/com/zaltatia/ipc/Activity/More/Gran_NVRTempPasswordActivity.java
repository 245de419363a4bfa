/*
 * Shows a device's temporary password and lets the user copy it. The password is fetched once,
 * when the screen is created, by sending the "secret" intent extra to the cloud endpoint. onCreate
 * looks up the views, builds the binding, sets the bar and margins, then starts a background task
 * that makes a GET request returning JSON. Back on the UI thread, the "msg" field is written both
 * to temporaryPassword and to the text view. copyBtnAction reads that same field, so before a
 * successful fetch it copies an empty string.
 */
package com.zaltatia.ipc.Activity.More;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.R;

import databinding.NvrTempPasswordBinding;

import app.device.DeviceManager;
import app.device.DeviceManager2;

import app.dialog.IndexClickListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;


import app.util.AppUtil;
import app.util.StatusBarUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这里会显示设备临时密码
 */
public class Gran_NVRTempPasswordActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    /**
     * Assigned in onCreate only after all three child views are found; setupSubviews and
     * onPostExecute both read it, so they must run after that assignment.
     */
    public NvrTempPasswordBinding binding;

    /**
     * Starts empty and is replaced only by the "msg" value of a successful response; this is the
     * exact text copyBtnAction puts on the clipboard.
     */
    public String temporaryPassword = "";

    public void copyBtnAction(final View v) {
        //将临时密码拷贝到剪贴板
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The label only describes the clip; the password string is the clip's content.
        cmb.setPrimaryClip(ClipData.newPlainText("Label", temporaryPassword));
        // The dialog cannot be dismissed without choosing a button, and whichever index is
        // clicked, the activity closes.
        AppUtil.showNonCancelableDialog(m_context, null, getString(R.string.copy_success_txt), new IndexClickListener() {
            @Override
            public void didClickedIndex(int index) {
                finish();
            }
        });

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookups below run in order, and viewId is advanced before each one, so when a lookup
        // returns null the exception at the end names that exact view.
        View rootView = getLayoutInflater().inflate(2131492940, null, false);
        int viewId = 2131296690;
        LinearLayout contentLayout = (LinearLayout) l_2.Q(rootView, 2131296690);
        if (contentLayout != null) {
            viewId = 2131296719;
            Button copyButton = (Button) l_2.Q(rootView, 2131296719);
            if (copyButton != null) {
                viewId = 2131297050;
                TextView passwordText = (TextView) l_2.Q(rootView, 2131297050);
                if (passwordText != null) {
                    binding = new NvrTempPasswordBinding((LinearLayout) rootView, contentLayout, copyButton, passwordText);
                    setContentView(binding.getRoot());
                    applayCustomActionBar(getString(R.string.temp_password));
                    translucentStatusBar();
                    // setupSubviews reads binding.container, so it has to come after the binding
                    // is assigned above.
                    setupSubviews();

                    final String secret = getIntent().getStringExtra("secret");
                    // Without a secret no request is made, the loading message never appears and
                    // the text view keeps its inflated content.
                    if (secret != null) {

                        new AsyncTask<Void, Integer, JSONObject>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Shown before the background work starts and dismissed in
                                // onPostExecute whatever the outcome, including failures.
                                mDialog.showMessage(m_context, null);
                            }

                            @Override
                            protected JSONObject doInBackground(Void... params) {
                                // Ask the server for a temporary password matching the device secret
                                DeviceManager2 registry = DeviceManager.instance.registry;
                                Objects.requireNonNull(registry);
                                try {
                                    // The secret is URL-encoded as UTF-8 so characters such as &
                                    // or = cannot break the query string.
                                    Request.Builder requestBuilder = new Request.Builder();
                                    // A server on this machine (system property "ipc.cloud.url") replaces the host.
                                    requestBuilder.url(System.getProperty("ipc.cloud.url", "https://api.example:8860") + "/server/password/createTemporaryPassword?info=00000000000&secret="
                                            + URLEncoder.encode(secret, "UTF-8"));
                                    requestBuilder.get();
                                    Request request = requestBuilder.build();
                                    OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                                    TimeUnit unit = TimeUnit.SECONDS;
                                    // Connect, read and write are each capped at 20 seconds; a
                                    // timeout arrives as an IOException and the task returns null.
                                    clientBuilder.connectTimeout(20L, unit);
                                    clientBuilder.readTimeout(20L, unit);
                                    clientBuilder.writeTimeout(20L, unit);
                                    OkHttpClient client = clientBuilder.build();
                                    // execute() blocks, which is fine here because doInBackground
                                    // runs off the UI thread; a body that is not valid JSON raises
                                    // JSONException and also ends in null.
                                    String body = client.newCall(request).execute().body().string();
                                    if (body != null) {
                                        return new JSONObject(body);
                                    }
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                } catch (JSONException jsonException) {
                                    jsonException.printStackTrace();
                                }
                                // Null stands for any failure, and onPostExecute treats it the
                                // same as a response without "msg".
                                return null;
                            }

                            @Override
                            protected void onPostExecute(JSONObject result) {
                                super.onPostExecute(result);
                                mDialog.dismiss();
                                // Example: {"msg":"123456"} sets both the field and the text to
                                // 123456, while {"code":1} or a null result shows the error
                                // message instead.
                                if (result != null && result.has("msg")) {
                                    try {
                                        temporaryPassword = result.getString("msg");
                                        ((TextView) binding.textView).setText(temporaryPassword);
                                    } catch (final JSONException jsonException) {
                                        jsonException.printStackTrace();
                                        showMessage(null, getString(R.string.get_temp_password_error));
                                    }
                                } else {
                                    showMessage(null, getString(R.string.get_temp_password_error));
                                }
                            }

                        }.execute();
                    }
                    // Returning here skips the exception below, which is reached only when one of
                    // the view lookups returned null.
                    return;
                }
            }
        }
        // getResourceName turns the failing id into its resource name for a readable message.
        String resourceName = rootView.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void setupSubviews() {
        LinearLayout.LayoutParams subViewLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the top margin is set, to StatusBarUtil's default offset; the other sides stay zero
        // and the container fills its parent.
        subViewLayoutParams.setMargins(0, StatusBarUtil.getDefaultTopOffset(m_context), 0, 0);
        ((LinearLayout) binding.container).setLayoutParams(subViewLayoutParams);
    }
}
