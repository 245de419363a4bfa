/*
 * Hosts the app's main screen: three fragments switched by a bottom navigation bar, a broadcast
 * receiver for device-state updates and system-dialog closes, and double-back-to-exit handling.
 * onCreate binds the layout, publishes the static instance, builds the fragments, registers the
 * receiver and starts a background request whose response goes into the device registry before a
 * version check runs. A device id passed in the launch intent is kept until onStart, which opens
 * live view for it if that device is known. onResume can switch the navigation selection when
 * pendingNavigation was set elsewhere.
 */
package com.zaltatia.ipc.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.l_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.zaltatia.ipc.R;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;

import logging.Logger;

import app.devicelist.DeviceListFragment;
import app.devicelist.MessageListFragment;
import app.devicelist.SettingsFragment;

import app.util.AppUtil;
import app.util.DeviceStore;

import app.solver.ListLayoutBinding;

import okhttp3.OkHttpClient;
import okhttp3.Request;


import app.device.DeviceManager;
import app.device.DeviceManager2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity {
    /**
     * Set in onCreate only after the layout is bound, and cleared in onDestroy, so other code sees
     * a non-null instance only while this activity is alive.
     */
    public static MainActivity instance = null;
    public static boolean active = false;
    // when set, the next onResume switches the bottom navigation selection
    public static boolean pendingNavigation = false;

    public ListLayoutBinding binding;
    public DeviceListFragment deviceFragment;
    public MessageListFragment settingsFragment;
    public SettingsFragment mineFragment;
    public StateReceiver stateReceiver = null;
    /**
     * True during the two seconds after a first back press; a second press in that window exits
     * the app.
     */
    public boolean exitPending = false;
    /**
     * Taken from the "devid" launch extra in onCreate and used once by onStart, which then clears
     * it.
     */
    public String pendingDeviceId = null;

    public final class StateReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Device-state updates refresh the device list; closed system dialogs update the
            // application's last click time.
            if (intent.getAction().equals("LuDeviceStateUpdateIntentAction")) {
                // The extra defaults to true, so a broadcast without "changed" still refreshes the
                // list.
                boolean changed = intent.getBooleanExtra("changed", true);
                if (changed) {
                    if (deviceFragment != null)
                        deviceFragment.adapter.notifyDataSetChanged();
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                if (reason == null) {
                    return;
                }
                // homekey and recentapps pass false and lock passes true; any other reason is
                // ignored.
                if (reason.equals("homekey")) {
                    Gran_BasicApplication.getInstance().updateLastClickTime(false);
                } else if (reason.equals("recentapps")) {
                    Gran_BasicApplication.getInstance().updateLastClickTime(false);
                } else if (reason.equals("lock")) {
                    Gran_BasicApplication.getInstance().updateLastClickTime(true);
                }
            }

        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // Message 1 is the one queued by onBackPressed, so its arrival ends the exit window.
        if (msg.what == 1) {
            exitPending = false;
            return;
        }
    }

    @Override
    public final void setupSubviews() {
        // The three fragments are created once and showFragment compares them by identity. They
        // must exist before an item is selected, because selecting an item fires navListener.
        deviceFragment = new DeviceListFragment();
        settingsFragment = new MessageListFragment();
        mineFragment = new SettingsFragment();

        ((BottomNavigationView) binding.container).setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        ((BottomNavigationView) binding.container).setOnNavigationItemSelectedListener(this.navListener);
        ((BottomNavigationView) binding.container).setSelectedItemId(2131296761);
        ((BottomNavigationView) binding.container).setItemIconTintList(null);
        // A color state list lets the label color follow each item's state, for example selected
        // versus unselected.
        ColorStateList csl = getResources().getColorStateList(2131034248);
        ((BottomNavigationView) binding.container).setItemTextColor(csl);
    }

    /**
     * Assigned in the instance initializer below, so it is already set when onCreate calls
     * setupSubviews.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener;

    {
        this.navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.navigation_home) {
                    showFragment(deviceFragment);
                } else if (id == R.id.navigation_message) {
                    showFragment(settingsFragment);
                } else if (id == R.id.navigation_mine) {
                    showFragment(mineFragment);
                } else {
                    // Returning false for an unknown id tells the navigation view not to mark that
                    // item as selected.
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * The fragment currently visible in the container, or null before the first selection.
     */
    public Fragment currentFragment = null;

    public final void showFragment(Fragment fragment) {
        // Selecting the fragment that is already shown does nothing, including no refresh.
        if (currentFragment != fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // A fragment is added to the container the first time it is chosen. After that it is
            // only hidden or shown, so its view and state are kept rather than rebuilt.
            if (!fragment.isAdded()) {
                // 1. 先判断Fragment是否添加，已添加则不再添加
                // 隐藏 currentFragment，添加 targetFragment
                if (currentFragment != null) {
                    fragmentTransaction.hide(currentFragment);
                    fragmentTransaction.add(2131296667, fragment, null);
                    fragmentTransaction.commit();
                } else {
                    fragmentTransaction.add(2131296667, fragment, null);
                    fragmentTransaction.commit();
                }
            } else {
                // 2. targetFragment 已添加，则隐藏 currentFragment，显示 targetFragment
                fragmentTransaction.hide(currentFragment);
                fragmentTransaction.show(fragment);
                fragmentTransaction.commit();
            }

            // Each switch to the device list triggers a refresh of its devices.
            currentFragment = fragment;
            if (fragment == deviceFragment) {
                deviceFragment.refreshDevices();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (exitPending)    // exit app
        {
            Gran_BasicApplication.getInstance().exitApp();
            exitPending = false;
            // Removes the queued reset message so a leftover message cannot act after the exit.
            mUIHandler.removeMessages(1);
        } else {
            // First press: shows the hint and queues message 1 for 2000 ms later. For example, a
            // second press at 1.5 s exits, while one at 2.5 s starts a new window.
            exitPending = true;

            showMessage(m_context, getString(2131820795));
            mUIHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(2131492912, null, false);
        RelativeLayout rootLayout = (RelativeLayout) view;
        // missingId tracks the lookup in progress. If the container lookup fails it keeps the
        // container id; if the navigation lookup fails it holds that id, and the code below
        // reports it by resource name.
        int missingId = 2131296667;
        FrameLayout fragmentContainer = (FrameLayout) l_2.Q(view, 2131296667);
        if (fragmentContainer != null) {
            missingId = 2131297091;
            BottomNavigationView navigationView = (BottomNavigationView) l_2.Q(view, 2131297091);
            if (navigationView != null) {
                binding = new ListLayoutBinding(rootLayout, rootLayout, fragmentContainer, navigationView, 5);
                setContentView(binding.getRootLayout());

                // Published only once the content view is bound, so code that reads instance finds
                // a usable layout.
                instance = this;
                active = true;
                translucentStatusBar();

                DeviceManager.instance.updateContext(m_context);
                // initialized becomes true only when the stored language is exactly "fa".
                AppUtil.initialized = DeviceStore.getLanguage(m_context).equals("fa");

                setupSubviews();

                // The receiver listens for two actions; onDestroy unregisters it and ignores any
                // exception from that call.
                stateReceiver = new StateReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("LuDeviceStateUpdateIntentAction");
                filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

                // By default registerReceiver() registers for intents from all other applications.
                // If you do not want to receive broadcasts from other applications, just set the exported flag as false while registering.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    m_context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    m_context.registerReceiver(stateReceiver, filter);
                }

                pendingDeviceId = getIntent().getStringExtra("devid");  // called before onStart

                // Network calls block, so the request runs on its own thread instead of the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceManager2 registry = DeviceManager.instance.registry;
                        try {
                            // The g_isTestServerKey preference chooses between the two hosts, and
                            // the fixed path is appended to whichever base is chosen.
                            Request.Builder requestBuilder = new Request.Builder();
                            // A server on this machine (system property "ipc.cloud.url") replaces the host.
                            requestBuilder.url(System.getProperty("ipc.cloud.url", DeviceStore.getBooleanPref(registry.context, "g_isTestServerKey")
                                    ? "http://203.0.113.10:8090"
                                    : "http://cloud.example:8090") + "/UtilERP/device/GetCloudUpgradeHost");
                            requestBuilder.get();
                            Request request = requestBuilder.build();
                            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
                            TimeUnit unit = TimeUnit.SECONDS;
                            // Connect, read and write each time out after 20 seconds; a timeout
                            // ends up in the IOException handler below.
                            clientBuilder.connectTimeout(20L, unit);
                            clientBuilder.readTimeout(20L, unit);
                            clientBuilder.writeTimeout(20L, unit);
                            OkHttpClient client = clientBuilder.build();
                            // execute blocks this thread until the response arrives, and string()
                            // reads the whole body into memory.
                            String msg = client.newCall(request).execute().body().string();
                            if (msg != null) {
                                registry.pendingMessage = msg;
                            }
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                        // Reached both after a stored response and after a caught IOException, so
                        // the version check runs even when the request fails.
                        checkAPPVersion(false);
                    }
                }).start();
                return;
            }
        }
        // Reached only when one of the two required view lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroy() {
        Logger.log(TAG, "main destroyed");
        // Clearing the static fields stops other code from treating this destroyed activity as
        // live.
        instance = null;
        active = false;
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Gran_BasicApplication.debugMode = true;
        // The flag is cleared before use, so each request causes at most one selection change.
        if (pendingNavigation) {
            pendingNavigation = false;
            ((BottomNavigationView) binding.container).setSelectedItemId(2131296761);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // If the device is not found, the id is still cleared, so later onStart calls never retry
        // it.
        if (pendingDeviceId != null) {
            Bundle bundle = new Bundle();
            bundle.putString("devid", pendingDeviceId);

            if (DeviceManager.instance.findDevice(pendingDeviceId) != null) {
                AppUtil.startActivity(m_context, Gran_LiveViewActivity.class, bundle);
            }
            pendingDeviceId = null;
        }
    }
}
