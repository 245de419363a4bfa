/*
 * Shared base for the app's screens. It applies the stored language before resources load and
 * keeps each live activity in the application's activities list from onCreate to onDestroy. It
 * also offers helpers for the action bar, keyboard, toasts, status bar and a repeating timer.
 * Permission requests go through requestPermissions, which keeps one PermissionCallback in
 * mPermissionCallback and answers it either at once or from onRequestPermissionsResult; the
 * showNeed... methods wrap this in an explanation dialog and a settings dialog. checkAPPVersion
 * blocks its calling thread on a server request, then shows the outcome on the UI thread.
 * m_context and mUIHandler are set only in onCreate, so the helpers that use them need onCreate to
 * have run.
 */
package com.zaltatia.ipc.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.LocaleList;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zaltatia.ipc.Tools.Gran_BasicApplication;

import app.device.DeviceManager;
import app.device.DeviceManager2;
import app.dialog.IndexClickListener;
import app.dialog.LoadingDialog;
import app.dialog.UpgradeDialog;
import app.editbar.EditBarView;
import logging.Logger;
import settings.SettingItem;
import app.util.AppUtil;
import app.util.DeviceStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.PermissionUtils;

/**
 * Subclasses hook in by overriding handleMessage, timerAction, willReturnBack and the
 * EditBarView.Callback methods. The base versions only log, count, finish or do nothing.
 */
public abstract class BaseActivity extends AppCompatActivity implements EditBarView.Callback
{
    /**
     * Receives the outcome of requestPermissions. onGranted may be skipped when the activity is
     * finishing; onDenied is not.
     */
    public interface PermissionCallback
    {
        /**
         * Callback when permissions are granted.
         */
        void onGranted();

        /**
         * Callback when permissions are denied.
         */
        void onDenied();
    }

    /**
     * Request code passed to the system permission request and matched in
     * onRequestPermissionsResult. Results with any other code are left to super.
     */
    private static final int REQUEST_PERMISSIONS = 111;

    public Context m_context = null;
    /**
     * Starts as the full class name. onCreate cuts it to the part after the last dot, so
     * a.b.MainActivity becomes MainActivity.
     */
    public String TAG = getClass().getName();

    /**
     * Shared LoadingDialog.instance rather than one per activity. A forced checkAPPVersion
     * dismisses it.
     */
    public LoadingDialog mDialog = LoadingDialog.instance;

    public FrameLayout mActionBar = null;
    public boolean mIsFirstAppear = true;

    public UiHandler mUIHandler = null;
    private Handler mTimerHandler = null;
    private boolean isStartTimer = false;
    private TimerRunnable mRunnable = null;
    private int mTimerMSecond = 0;
    /**
     * Ticks since the last startTimer: reset to 0 there and raised by one in timerAction.
     */
    public int mTimerCount = 0;

    /**
     * Last toast shown, kept so that showMessage can cancel it before showing the next one.
     */
    private Toast mToast = null;

    private boolean m_bEnableHideKeyboard = false;
    /**
     * Holds the callback of the latest requestPermissions call only. A second request made before
     * the first is answered replaces it, so the first caller gets no result.
     */
    public PermissionCallback mPermissionCallback;



    /**
     * Replaces the action bar title with an EditBarView that fills the bar; both -1 values are
     * MATCH_PARENT. It needs m_context from onCreate and a support action bar. Without a bar,
     * mActionBar keeps its earlier value, which is null on a fresh activity.
     */
    public void applayCustomActionBar(String title) {
        ActionBar background = getSupportActionBar();
        if (background != null) {
            background.setDisplayShowCustomEnabled(true);

            mActionBar = new EditBarView(m_context);
            ActionBar.LayoutParams ca = new ActionBar.LayoutParams(-1, -1);
            background.setCustomView(mActionBar, ca);
            // The custom view sits inside the bar's Toolbar. Clearing the Toolbar's content insets
            // removes the default start gap, so the edit bar spans the full width.
            Toolbar editBarLayout = (Toolbar) mActionBar.getParent();
            editBarLayout.setContentInsetsAbsolute(0, 0);
            background.setDisplayShowTitleEnabled(false);
        }

        EditBarView edit = (EditBarView)mActionBar;
        edit.rightIconButton.setVisibility(View.GONE);
        edit.setTitle(title);
        // After setInterface, the bar's edit, select-all and back actions arrive at
        // willEnterEditMode, willSelectAll and willReturnBack on this activity.
        edit.setInterface(this);
    }

    @Override
    public void attachBaseContext(Context baseContext) {
        Resources resources = baseContext.getResources();
        Configuration configuration = resources.getConfiguration();
        String lang = DeviceStore.getLanguage(baseContext);
        Locale locale = Locale.ENGLISH;
        if (lang.equals("fa")) {
            locale = new Locale("fa", "IR");
        } else if (lang.equals("zh-Hans")) {
            locale = Locale.CHINESE;
        }

        // API 24 and later take a locale list and also set the process default list. Earlier
        // versions take a single locale.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            configuration.setLocales(localeList);
        } else {
            configuration.setLocale(locale);
        }
        // The configuration is updated in place before super receives the context, so the base
        // context already resolves strings in the chosen locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        super.attachBaseContext(baseContext);
    }

    // 3004 单独一项，3002 首项，3001 中间项，3003 末项
    public void autoAddItemList(List<SettingItem> originList, List<SettingItem> newList) {
        // Sets a position style on each item in originList and appends those same objects to
        // newList in order; newList is not cleared first. Three items get 3002, 3001, 3003. Two
        // get 3002 and 3003. One gets 3004. An empty list adds nothing.
        int size = originList.size();
        if (size == 1) {
            SettingItem item = originList.get(0);
            item.style = 3004;
            newList.add(item);
        } else {
            for(int i = 0; i < originList.size(); i++) {
                SettingItem item = originList.get(i);
                if (i == 0) {
                    item.style = 3002;
                } else if (i < originList.size()-1) {
                    item.style = 3001;
                } else {
                    item.style = 3003;
                }
                newList.add(item);
            }
        }
    }

    // force 为 true 时不受当天已提示的限制，且没有新版本时也会提示
    public void checkAPPVersion(boolean force) {
        // An unforced check compares the current l_2.Y string with the stored LastShowVersionTime
        // and stops unless the new string sorts after the stored one. Only onConfirm below writes
        // that value, so skipping or closing the dialog does not quiet the next check.
        if (!force) {
            boolean show = true;
            SharedPreferences preferences = m_context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
            String lastTime = preferences.getString("LastShowVersionTime", null);
            if (lastTime != null) {
                String today = androidx.appcompat.widget.l_2.Y(System.currentTimeMillis());
                if (today.compareTo(lastTime) <= 0) {
                    show = false;
                }
            }
            if (!show) {
                return; // 当天显示过了，不再弹框提示
            }
        }

        JSONObject update = null;
        DeviceManager2 manager2 = DeviceManager.instance.registry;
        // Throws NullPointerException at once when the device manager registry is not set. Its
        // context supplies the installed version name used below.
        Objects.requireNonNull(manager2);
        try {
            // A server on this machine (system property "ipc.cloud.url") replaces the host.
            String url = System.getProperty("ipc.cloud.url", "https://update.example:8089/cloud-server") + "/api/v1/lite/get-new-version?platform=ios&appName=notrika_pro&appVersion=1.0.0";
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.get();
            Request request = requestBuilder.build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            // 20 秒超时
            clientBuilder.connectTimeout(20L, unit);
            clientBuilder.readTimeout(20L, unit);
            clientBuilder.writeTimeout(20L, unit);
            OkHttpClient client = clientBuilder.build();
            // execute() is synchronous, so this line blocks the calling thread for up to the
            // timeouts above. The UI work below starts only after it returns.
            String replyResp = client.newCall(request).execute().body().string();
            if (replyResp != null) {
                JSONObject object = new JSONObject(replyResp);
                // Only a reply with code 200 and a data object holding appVersion can produce an
                // update. Any other reply leaves update null.
                if (object.has("code") && object.optInt("code") == 200) {
                    JSONObject data = object.optJSONObject("data");
                    if (data != null && data.has("appVersion")) {
                        String versionNew = data.optString("appVersion");
                        String versionNow = AppUtil.getVersionName(manager2.context);
                        // An update is kept only when the server version is newer than the installed
                        // version name, compared part by part between the dots.
                        if (compareVersions(versionNew, versionNow) > 0) {
                            update = data;
                        }
                    }
                }
            }
        }
        catch (IOException e) {
            // A network or parse failure also leaves update null. A forced check then shows the
            // no-update message; an unforced one shows nothing.
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Copied into a final local so that the Runnable can capture it.
        JSONObject finalUpdate = update;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (force) {
                    // A forced check dismisses the shared loading dialog before showing either
                    // result.
                    mDialog.dismiss();
                }
                if (finalUpdate != null) {
                    // The server's data object is handed to UpgradeDialog unchanged.
                    new UpgradeDialog.Builder(m_context).build(finalUpdate, true, new UpgradeDialog.UpgradeListener() {
                        @Override
                        public void onSkip() {
                            // Opens the app's store page. If starting the view intent throws, the
                            // exception is printed and nothing else happens.
                            try {
                                String url = "https://play.google.com/store/apps/details?id=com.zaltatia.ipc";
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(intent);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onConfirm() {
                            // Stores the current l_2.Y value, which gates the next unforced check
                            // above.
                            SharedPreferences preferences = m_context.getSharedPreferences("APPPreference", Context.MODE_PRIVATE);
                            String lastTime = androidx.appcompat.widget.l_2.Y(System.currentTimeMillis());
                            preferences.edit().putString("LastShowVersionTime", lastTime).commit();
                        }

                        @Override
                        public void onClose() {

                        }
                    }).show();
                } else if (force) {
                    // Reached only on a forced check when there is no newer version or the request
                    // failed.
                    showMessage(m_context, 2131820689);
                }
            }
        });
    }

    /**
     * Compares dot-separated versions part by part, pads the shorter one with "0", and returns the
     * sign of the first difference. Numeric parts compare as numbers: 1.10 against 1.9 is
     * positive, and 1.0 against 1 is 0. If either part is not a number, the two parts compare as
     * strings: "2b" against "10" is positive.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i] : "0";
            String sb = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Off by default; setEnableHideKeyboard turns it on.
        if (m_bEnableHideKeyboard) {
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                View v = getCurrentFocus();
                boolean needHideKeypad = false;
                if (v != null && (v instanceof EditText)) {
                    // These are the focused EditText's bounds in window coordinates. The
                    // comparisons are strict, so a touch exactly on the edge counts as outside and
                    // hides the keyboard.
                    int[] l = {0, 0};
                    v.getLocationInWindow(l);
                    int left = l[0],
                            top = l[1],
                            bottom = top + v.getHeight(),
                            right = left + v.getWidth();
                    if (!(ev.getX() > left && ev.getX() < right
                            && ev.getY() > top && ev.getY() < bottom)) {
                        // 点击EditText以外的区域，隐藏键盘。
                        needHideKeypad = true;
                    }
                }
                if (needHideKeypad) {
                    InputMethodManager imm = (InputMethodManager) m_context.getSystemService(INPUT_METHOD_SERVICE);
                    IBinder binder = v.getWindowToken();
                    if (binder != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }

        // The event is always passed on, so hiding the keyboard never consumes the touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an existing instance of cls in the task is brought forward
     * and the activities above it are finished. It gets the intent in onNewIntent instead of being
     * recreated.
     */
    public void gotoRootActivity(Class<?> cls) {
        Intent intent = new Intent(m_context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        m_context.startActivity(intent);
    }

    public void hideActionBar(boolean hidden) {
        ActionBar background = getSupportActionBar();
        if (background != null) {
            if(hidden) {
                background.hide();
            } else {
                background.show();
            }
        }
    }

    /**
     * Does nothing when no view has focus or when the focused view has no window token.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) m_context.getSystemService(INPUT_METHOD_SERVICE);
            IBinder binder = view.getWindowToken();
            if (binder != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the application's list holds each activity
        // between these two calls.
        Gran_BasicApplication.getInstance().activities.add(this);

        String name = this.getClass().getName();
        int index = name.lastIndexOf(".");
        if(index > 0) {
            TAG = name.substring(index + 1);
        }

        // m_context and mUIHandler are set only here. mUIHandler binds to the Looper of the thread
        // running onCreate.
        m_context = this;
        mUIHandler = new UiHandler();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy...");

        Gran_BasicApplication application = Gran_BasicApplication.getInstance();
        if (application.activities.contains(this)) {
            application.activities.remove(this);
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "............onPause");
    }

    // for requestPermission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The decision rests on grantResults[0] alone, so with several permissions only the first
        // answer counts. An empty result, as when the request is interrupted, counts as denied.
        if (requestCode == REQUEST_PERMISSIONS) {
            List<String> lackedPermission = new ArrayList<>();
            for (String permission : permissions) {
                if (androidx.core.content.ContextCompat.checkSelfPermission(m_context, permission) != PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(permission);
                }
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Permission been granted
                if (!isFinishing()) {
                    // onGranted is skipped once the activity is finishing; onDenied below is
                    // delivered regardless.
                    if (mPermissionCallback != null) {
                        mPermissionCallback.onGranted();
                    }
                }
            } else {
                // Permission been denied
                if (mPermissionCallback != null) {
                    mPermissionCallback.onDenied();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "............onResum");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Logger.info(TAG, "............onSaveInstanceState");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "............onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "............onStop");
    }


    /**
     * Stores the callback first, then takes one of three paths. If every permission is already
     * held, onGranted runs at once. If PermissionUtils says a rationale should be shown, onDenied
     * runs at once with no system prompt. Otherwise the system dialog opens and the answer comes
     * through onRequestPermissionsResult. A null callback is allowed.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        mPermissionCallback = callback;
        if (PermissionUtils.hasSelfPermissions(m_context, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(this, permissions)) {
                if (callback != null) {
                    Arrays.asList(permissions);
                    callback.onDenied();
                }
            } else {
                androidx.core.app.ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            }
        }
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Looks up resID in the context's resources and shows it through the String overload.
     */
    public void showMessage(Context context, int resID) {
        showMessage(context, context.getString(resID));
    }

    /**
     * Resets the count and the interval, then schedules the first tick after msecond milliseconds.
     * If a runnable is already pending, nothing new is scheduled: the call only resets the count,
     * and the new interval applies from the next reschedule. The Handler binds to the calling
     * thread's Looper, so the caller's thread must have one.
     */
    public void startTimer(int msecond) {
        mTimerCount = 0;
        mTimerMSecond = msecond;

        if (mTimerHandler == null) {
            mTimerHandler = new Handler();
        }

        if (mRunnable == null) {
            mRunnable = new TimerRunnable();
            mTimerHandler.postDelayed(mRunnable, mTimerMSecond);
        }
    }

    /**
     * Removing the callback and nulling mTimerHandler end the chain. A tick that is already
     * running sees the null handler and does not reschedule. With no timer running, the call only
     * logs.
     */
    public void stopTimer() {
        isStartTimer = false;

        Logger.info(TAG, "stopTimer...");

        if (mRunnable != null) {
            Logger.info(TAG, "stopTimer...22");
            mTimerHandler.removeCallbacks(mRunnable);
            mRunnable = null;
            mTimerHandler = null;
        }
    }

    /**
     * Runs on the timer's Looper thread at each tick. A subclass that overrides it must call super
     * to keep mTimerCount counting.
     */
    public void timerAction() {
        Logger.info(TAG, "timer action...");

        mTimerCount++;
    }

    public void translucentStatusBar() {
        translucentStatusBar(false);
    }


    public void showMessage(Context context, String message)
    {
        // A null context, or a null or empty message, shows nothing.
        if (context == null || message == null || message.equals("")) return;

        // Because the previous toast is cancelled, quick messages replace each other instead of
        // queueing.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }

        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * setSystemUiVisibility replaces the whole flag set, so any other system UI flags set earlier
     * on the decor view are cleared. setStatusBarColor takes effect only with
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added.
     */
    public void translucentStatusBar(boolean lightIcons) {
        Window window = this.getWindow();

        // 取消设置Window半透明的Flag
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // 布局延伸到状态栏下方，lightIcons 为 false 时使用深色状态栏图标
        if (!lightIcons) {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // 由窗口绘制系统栏背景
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色为透明
        window.setStatusBarColor(Color.TRANSPARENT);
    }



    /**
     * Gets every message sent to mUIHandler, on that handler's Looper thread. The base version
     * only logs, so a subclass that posts to mUIHandler must override it.
     */
    public void handleMessage(Message msg)
    {
        Logger.info(TAG, "need extens by child activity...");
    }

    @Override
    public void onBackPressed() {
        // Back goes through willReturnBack, the same hook the edit bar's back action uses, so one
        // override changes both.
        willReturnBack();
    }

    public void requestBasicPermission() {
        // The no-op callback discards the outcome of this request.
        requestPermissions(new String [] {Manifest.permission.INTERNET, Manifest.permission.POST_NOTIFICATIONS}, new NoOpPermissionCallback());
    }

    public void setEnableHideKeyboard(boolean m_bEnableHideKeyboard) {
        this.m_bEnableHideKeyboard = m_bEnableHideKeyboard;
    }

    public void setupSubviews() {

    }

    /**
     * First shows an explanation dialog. Index 0 reports rejection; any other index asks the
     * system for the Bluetooth connect and scan permissions. If that request is denied, a second
     * dialog with BleSettingsListener offers the app settings. The listener may be null, and after
     * a grant it gets onPermissionSucceed.
     */
    public void showNeedBLEPermission(PermissionResultListener listener) {
        AppUtil.showDialogWithButtons(
                m_context,
                getString(2131821452),
                getString(2131820985),
                getString(2131820703),
                getString(2131820725),
                new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        if (index == 0) {
                            if (listener != null) {
                                listener.onPermissionReject();
                            }
                        } else {
                            requestPermissions(new String[] {Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    if (listener != null) {
                                        listener.onPermissionSucceed();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    AppUtil.showDialogWithButtons(m_context,
                                            getString(2131821452),
                                            getString(2131821040),
                                            getString(2131820819),
                                            getString(2131820814),
                                            new BleSettingsListener(BaseActivity.this, listener));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Same flow as showNeedBLEPermission, but for the camera permission, ending in
     * CameraSettingsListener.
     */
    public void showNeedCameraPermission(PermissionResultListener listener) {
        AppUtil.showDialogWithButtons(
                m_context,
                getString(2131821452),
                getString(2131820986),
                getString(2131820703),
                getString(2131820725),
                new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        if (index == 0) {
                            if (listener != null) {
                                listener.onPermissionReject();
                            }
                        } else {
                            requestPermissions(new String[] {Manifest.permission.CAMERA}, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    if (listener != null) {
                                        listener.onPermissionSucceed();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    AppUtil.showDialogWithButtons(m_context,
                                            getString(2131821452),
                                            getString(2131821041),
                                            getString(2131820819),
                                            getString(2131820814),
                                            new CameraSettingsListener(BaseActivity.this, listener));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Same flow as showNeedBLEPermission, asking for fine and coarse location together and ending
     * in LocationSettingsListener.
     */
    public void showNeedLocationPermission(PermissionResultListener listener) {
        AppUtil.showDialogWithButtons(
                m_context,
                getString(2131821452),
                getString(2131820987),
                getString(2131820703),
                getString(2131820725),
                new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        if (index == 0) {
                            if (listener != null) {
                                listener.onPermissionReject();
                            }
                        } else {
                            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    if (listener != null) {
                                        listener.onPermissionSucceed();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    AppUtil.showDialogWithButtons(m_context,
                                            getString(2131821452),
                                            getString(2131821042),
                                            getString(2131820819),
                                            getString(2131820814),
                                            new LocationSettingsListener(BaseActivity.this, listener));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Same flow as showNeedBLEPermission, for RECORD_AUDIO, ending in SpeakSettingsListener.
     */
    public void showNeedSpeakPermission(PermissionResultListener listener) {
        AppUtil.showDialogWithButtons(
                m_context,
                getString(2131821452),
                getString(2131820989),
                getString(2131820703),
                getString(2131820725),
                new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        if (index == 0) {
                            if (listener != null) {
                                listener.onPermissionReject();
                            }
                        } else {
                            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    if (listener != null) {
                                        listener.onPermissionSucceed();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    AppUtil.showDialogWithButtons(m_context,
                                            getString(2131821452),
                                            getString(2131821043),
                                            getString(2131820819),
                                            getString(2131820814),
                                            new SpeakSettingsListener(BaseActivity.this, listener));
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Same flow as showNeedBLEPermission, for READ_EXTERNAL_STORAGE, ending in
     * StorageSettingsListener.
     */
    public void showNeedStoragePermission(PermissionResultListener listener) {
        AppUtil.showDialogWithButtons(
                m_context,
                getString(2131821452),
                getString(2131820990),
                getString(2131820703),
                getString(2131820725),
                new IndexClickListener() {
                    @Override
                    public void didClickedIndex(int index) {
                        if (index == 0) {
                            if (listener != null) {
                                listener.onPermissionReject();
                            }
                        } else {
                            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    if (listener != null) {
                                        listener.onPermissionSucceed();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    AppUtil.showDialogWithButtons(m_context,
                                            getString(2131821452),
                                            getString(2131821044),
                                            getString(2131820819),
                                            getString(2131820814),
                                            new StorageSettingsListener(BaseActivity.this, listener));
                                }
                            });
                        }
                    }
                });
    }

    ///// EditBarView.Callback
    @Override
    public void willEnterEditMode(boolean edit) {

    }
    /**
     * The edit-bar callbacks do nothing in the base class; subclasses override them.
     */
    @Override
    public void willSelectAll(boolean select) {

    }
    /**
     * By default, back from onBackPressed or the edit bar finishes the activity.
     */
    @Override
    public void willReturnBack() {
        finish();
    }

    /**
     * Outcome of the showNeed... flows. onPermissionSucceed follows a grant. onPermissionReject
     * follows declining the first dialog or choosing the settings dialog's other button. Choosing
     * the app settings calls neither.
     */
    public interface PermissionResultListener {
        void onPermissionSucceed();
        void onPermissionReject();
    }


    /**
     * Each run calls timerAction and then reschedules itself with the current mTimerMSecond, for
     * as long as stopTimer has not nulled the handler.
     */
    public final class TimerRunnable implements Runnable
    {
        @Override
        public void run() {
            timerAction();

            if (mTimerHandler != null) {
                mTimerHandler.postDelayed(this, mTimerMSecond);
            }
        }
    }

    /**
     * Forwards every message to the enclosing activity's handleMessage.
     */
    public final class UiHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            BaseActivity.this.handleMessage(msg);
        }
    }

}
