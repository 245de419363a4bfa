package com.zaltatia.ipc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import standin.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, under Robolectric: the manifest's Application (made by the
 * runner), then the launcher activity, then each activity that the app starts in turn. For each
 * screen it saves a PNG under target/screens/ and prints the screen's visible texts. The stand-in
 * cloud server runs on this machine for the app's cloud calls. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtap=Agree,...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    static CloudServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new CloudServer();
        server.start(0);
        System.setProperty("ipc.cloud.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zaltatia.ipc", "com.zaltatia.ipc.Activity.Gran_SplashActivity");
        // -Dtap=Agree,... : texts of the buttons that a person taps, one per screen, in order.
        java.util.Deque<String> taps = new java.util.ArrayDeque<>();
        for (String t : System.getProperty("tap", "").split(",")) if (!t.isEmpty()) taps.add(t);
        Activity activity = null;
        for (int screen = 1; screen <= 12; screen++) {
            if (intent != null && intent.getComponent() == null) {
                System.out.println("-- to another app: " + intent);
                break;
            }
            if (intent != null) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, intent).setup().get();
            }
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean onDialog = dialog != null && dialog.isShowing();
            View view = onDialog ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            String name = screen + "-" + activity.getClass().getSimpleName() + (onDialog ? "-dialog" : "");
            save(view, name);
            System.out.println("== " + name);
            printTexts(view);
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                View button = taps.isEmpty() ? null : find(view, taps.peek());
                if (button == null) break;
                System.out.println("-- tap " + taps.poll());
                button.performClick();
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
