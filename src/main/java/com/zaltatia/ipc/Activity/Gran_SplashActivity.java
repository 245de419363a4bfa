/*
 * Shows a full-screen launch screen, stores a language preference if none is saved yet, and then
 * either opens the privacy dialog or starts the login screen after a short delay. onCreate runs
 * these steps in order. The shared handler carries the delayed launch so that onDestroy can cancel
 * it if the screen closes first.
 */
package com.zaltatia.ipc.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;

import app.util.AppUtil;
import app.util.DeviceStore;

import h4.PrivacyDialogListener;

import app.dialog.PrivacyPolicyDialog;

import java.util.Locale;
import java.util.Objects;

public class Gran_SplashActivity extends BaseActivity {
    /**
     * Holds the delayed login launch; onDestroy clears it, so the launch is dropped if the
     * activity dies within the 1.5 second wait.
     */
    public Handler handler = new Handler();

    private void getExtra(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
            }
        }
        if (intent != null) {
            intent.hasExtra("payload");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The Android window API requires window features to be requested before content is added,
        // so this call comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //不要标题栏
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(2131492942, null, false);
        Objects.requireNonNull(rootView, "rootView");
        setContentView((ConstraintLayout) rootView);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//无状态栏

        getExtra(getIntent());

        String language = DeviceStore.getLanguage(m_context);
        // An empty result means no language was stored; the device locale's language code is
        // written under g_LanguageKey, and commit writes it synchronously before the next steps.
        if (language.isEmpty()) {
            language = Locale.getDefault().getLanguage();
            SharedPreferences.Editor editor = m_context.getSharedPreferences("APPPreference", 0).edit();
            editor.putString("g_LanguageKey", language);
            editor.commit();
        }

        // The flag defaults to true, so on a first run with no stored value the privacy dialog is
        // shown instead of the timed launch.
        if (m_context.getSharedPreferences("APPPreference", 0).getBoolean("g_needShowPrivacyKey", true)) {
            new PrivacyPolicyDialog.Builder(m_context, new PrivacyDialogListener(this)).create().show();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    AppUtil.startActivity(m_context, Gran_LoginActivity.class, bundle);
                }
            }, 1500);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
