/*
 * Handles the launch that comes from a push notification and then usually closes itself. Only when
 * Gran_BasicApplication.debugMode is true and the intent carries a "devid" extra does it forward:
 * with MainActivity not active it starts the login screen with the device id and any "spsFilePath"
 * extra, and stays open; otherwise it opens live view for that device if DeviceManager knows it.
 * The static notificationHandled flag records which way the last launch went.
 */
package com.zaltatia.ipc.Activity.Message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.lifecycle.l_2;

import com.zaltatia.ipc.Activity.BaseActivity;
import com.zaltatia.ipc.Activity.Liveview.Gran_LiveViewActivity;
import com.zaltatia.ipc.Activity.Login.Gran_LoginActivity;
import com.zaltatia.ipc.Activity.MainActivity;
import com.zaltatia.ipc.Tools.Gran_BasicApplication;

import app.device.DeviceInfo;
import app.device.DeviceManager;
import app.util.AppUtil;

public class Gran_Push2Activity extends BaseActivity {
    /**
     * Set to false only when login was started and this activity stays open; true otherwise.
     */
    public static boolean notificationHandled = true;

    public Gran_Push2Activity() {
    	super();
        new Handler();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	int pushnotification = 1;
        // The window feature is requested before super.onCreate and setContentView, since Android
        // refuses features requested after content is added.
        this.requestWindowFeature(pushnotification);
    	super.onCreate(savedInstanceState);

        getWindow().setFlags(1024, 1024);
        LinearLayout root = (LinearLayout) l_2.f(this.getLayoutInflater()).a;
        this.setContentView(root);
        boolean  handled = true;
        StringBuilder sb = new StringBuilder("g_enableNotification = ");
        sb.append(Gran_BasicApplication.debugMode);
        Intent intent = this.getIntent();
        String devid;
        DeviceInfo device;
        if (Gran_BasicApplication.debugMode) {
            devid = intent.getStringExtra("devid");
            DeviceManager manager = DeviceManager.instance;
            device = manager.findDevice(devid);
            StringBuilder sb2 = new StringBuilder("devid = ");
            sb2.append(devid);
            sb2.append(" camModel = ");
            sb2.append(device);
            // Without a device id nothing is started and the activity simply finishes.
            if (devid != null) {
                handled = true;
                if (!MainActivity.active) {
                    StringBuilder h1sb = new StringBuilder(devid);
                    StringBuilder h2sb = h1sb.append(" proc notification without launch....");
                    Bundle bundle = new Bundle();
                    bundle.putString("devid", devid);
                    boolean hasextra = intent.hasExtra("spsFilePath");
                    if (hasextra) {
                        String chpath = intent.getStringExtra("spsFilePath");
                        bundle.putString("spsFilePath", chpath);
                    }
                    Class logcls = Gran_LoginActivity.class;
                    Context mctx = this.m_context;
                    AppUtil.startActivity(mctx, logcls, bundle);
                    // Login takes over the notification's extras, so this activity is not finished
                    // here.
                    handled = false;
                } else {
                    StringBuilder hsb = new StringBuilder(devid);
                    StringBuilder hsb2 = hsb.append(" proc notification with launched....");
                    // An unknown device id opens nothing, though the launch still counts as
                    // handled.
                    if (device != null) {
                        Bundle bundle3 = new Bundle();
                        bundle3.putString("devid", devid);
                        Class liveViewcls = Gran_LiveViewActivity.class;
                        Context mctx = this.m_context;
                        AppUtil.startActivity(mctx, liveViewcls, bundle3);
                    }
                }
            }
        }
        // Finishing right away means this activity never stays on the back stack when it has
        // nothing left to do.
        if (handled) {
            notificationHandled = true;
            this.finish();
        } else {
            notificationHandled = false;
        }
    }
}
