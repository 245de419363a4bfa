// Stand-in for the DPS push SDK's receive service (com.dps.ppcs_api.ZWDPSService): not the real SDK.
package com.dps.ppcs_api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evvedor.Notifications;
import com.velleno.pushclient.DPSMsg;

import org.json.JSONObject;

/**
 * Started by Gran_PushManager with the action "com.dps.ppcs_api.ZWDPSService.START_SERVICE": it runs
 * the DPS receive thread for the stored token and hands each notification to Notifications as
 * MyFirebaseMessagingService does an FCM one (payload, the SPS file info, content).
 */
public class ZWDPSService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DPSMsg.getInstance().startMsgReceiveThread(this, new DPSMsg.OnDpsMsgCallback() {
            @Override
            public void onMsg(String content, String payload, String picUrl, String msg) {
                JSONObject sps = null;
                try {
                    sps = new JSONObject(msg).optJSONObject("SPS");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Notifications.getInstance(getApplicationContext())
                        .showNotifications(payload, sps == null ? null : sps.toString(), content, true);
            }

            @Override
            public void onError(String msg) {
            }
        });
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
