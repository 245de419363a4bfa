package com.zaltatia.ipc.Activity;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;
import com.zaltatia.ipc.Activity.More.Gran_PrivacyActivity;
import com.zaltatia.ipc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.dialog.PrivacyPolicyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private PrivacyPolicyDialog firstLaunch(ActivityController<Gran_SplashActivity> controller) {
        controller.setup();
        return (PrivacyPolicyDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingStoresConsentAndOpensLogin() {
        ActivityController<Gran_SplashActivity> controller = Robolectric.buildActivity(Gran_SplashActivity.class);
        PrivacyPolicyDialog dialog = firstLaunch(controller);
        assertTrue(dialog.isShowing());
        dialog.positiveButton.performClick();
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(app.getSharedPreferences("APPPreference", 0).getBoolean("g_needShowPrivacyKey", true));
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Gran_LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void disagreeingLeavesTheApp() {
        ActivityController<Gran_SplashActivity> controller = Robolectric.buildActivity(Gran_SplashActivity.class);
        firstLaunch(controller).negativeButton.performClick();
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void dialogLinksOpenTermsAndPolicy() {
        ActivityController<Gran_SplashActivity> controller = Robolectric.buildActivity(Gran_SplashActivity.class);
        PrivacyPolicyDialog dialog = firstLaunch(controller);
        TextView text = dialog.findViewById(R.id.agree_text_privacy);
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(text);
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Gran_PrivacyActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("type", 0));
        }
    }

    @Test
    public void laterLaunchOpensLoginAfterDelay() {
        RuntimeEnvironment.getApplication().getSharedPreferences("APPPreference", 0).edit()
                .putBoolean("g_needShowPrivacyKey", false).commit();
        Gran_SplashActivity splash = Robolectric.buildActivity(Gran_SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Gran_LoginActivity.class.getName(), next.getComponent().getClassName());
        Gran_LoginActivity login = Robolectric.buildActivity(Gran_LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(2131296538));
        assertNotNull(login.findViewById(2131296549));
        assertEquals("+98", ((TextView) login.findViewById(2131297017)).getText().toString());
    }
}
