/*
 * Application subclass that prepares process-wide state. attachBaseContext first picks a locale
 * from the stored language and applies it to the base resources; onCreate then publishes the
 * static instance and context, sets the FileUtil directory fields, installs ContextHolder as the
 * default uncaught exception handler, initializes DeviceManager and registers lifecycle callbacks.
 * Those callbacks keep activityCount as the number of started, not yet stopped activities. exitApp
 * finishes the activities, cancels the device state ticker, deinitializes devices and kills the
 * process.
 */
package com.zaltatia.ipc.Tools;

import util.StringBuilders;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;

import androidx.lifecycle.LifecycleObserver;

import app.device.DeviceManager;
import app.device.DeviceStateManager;
import app.util.AppUtil;
import app.util.ContextHolder;
import app.util.DeviceStore;
import app.util.FileUtil;

import com.welteren.gcd10000.core.global.DevicesManage;

import java.util.ArrayList;
import java.util.Locale;

public class Gran_BasicApplication extends Application implements LifecycleObserver {
    /**
     * Context
     */
    public static Context appContext;

    /**
     * Assigned in onCreate; getInstance returns null before then.
     */
    public static Gran_BasicApplication instance;

    public final String className = this.getClass().getName();

    /**
     * finishAllActivities calls finish on each entry and then empties the list.
     */
    public ArrayList<Activity> activities = new ArrayList<Activity>();

    //为app生命周期提供 callbacks
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        // Incremented on start and decremented on stop, so zero means no activity is currently
        // started.
        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
        }
    };

    public static Gran_BasicApplication getInstance(){
        StringBuilders.newBuilder(" is nul").append(instance);
        return instance;
    }

    public long lastClickTime = 0L;

    public int activityCount = 0;

    public boolean initialized = false;

    public static boolean debugMode = true;

    @Override
    public final void attachBaseContext(Context base) {
        Resources res = base.getResources();
        Configuration config = res.getConfiguration();
        String language = DeviceStore.getLanguage(base);
        Locale locale = Locale.ENGLISH;
        if (language.equals("fa")) {
            locale = new Locale("fa", "IR");
        } else if (language.equals("zh-Hans")) {
            locale = Locale.CHINESE;
        }
        // API 24 and later use a LocaleList, which is also set as the process default; older
        // versions set a single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            config.setLocales(localeList);
        } else {
            config.setLocale(locale);
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
        super.attachBaseContext(base);
    }

    public final void exitApp() {
        // Activities are finished first, then the ticker callback is removed through the handler
        // before both fields are cleared, since removeCallbacks needs the handler.
        finishAllActivities();
        // Cancel the pending state task, if any
        DeviceStateManager stateManager = DeviceStateManager.INSTANCE;
        DeviceStateManager.StateTicker task = stateManager.ticker;
        if (task != null) {
            stateManager.handler.removeCallbacks(task);
            stateManager.ticker = null;
            stateManager.handler = null;
        }
        com.welteren.gcd10000.core.global.DevicesManage.getInstance().deinitAll();
        // Devices are deinitialized before the process is killed; System.exit only runs if
        // killProcess has not already ended it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public final void finishAllActivities() {
        for (int i = 0; i < activities.size(); i++) {
            activities.get(i).finish();
        }
        activities.clear();
    }

    public final void updateLastClickTime(boolean forcedUpdate) {
        // Updates at most once per 100 ms unless forced: with lastClickTime 1000, a call at 1050
        // leaves it unchanged and a call at 1100 sets it to 1100.
        if (forcedUpdate || System.currentTimeMillis() - lastClickTime >= 100) {
            lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set first so getInstance is valid for everything that onCreate calls afterwards.
        instance = this;

        appContext = getApplicationContext();

        // Each directory is the external files path with a trailing "/" appended.
        FileUtil.rootDir = getExternalFilesDir("Images") + "/";
        FileUtil.cacheDir = getExternalFilesDir("Videos") + "/";

        FileUtil.photoDir = getExternalFilesDir("Logs") + "/";
        FileUtil.videoDir = getExternalFilesDir("Thumbnail")+ "/";
        FileUtil.thumbDir = getExternalFilesDir("Previews") + "/";
        FileUtil.logDir = getExternalCacheDir() + "/";
        FileUtil.tempDir = getExternalFilesDir("Alarm") + "/";

        String.format(Locale.ENGLISH, "------------------launch with version %s----------------", AppUtil.getAppVersion(appContext));

        // Install the default uncaught exception handler, keeping the previous one
        ContextHolder handler = ContextHolder.instance;
        handler.context = getApplicationContext();
        handler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);

        DeviceManager.instance.init2(appContext, this);
        // Registered last, so activityCount counts only activities started after initialization.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
