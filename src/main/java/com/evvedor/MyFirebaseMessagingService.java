/*
 * Handles Firebase Cloud Messaging callbacks: onMessageReceived passes body, payload and SPS from
 * the data map to the Notifications singleton, and the other callbacks only log.
 */
package com.evvedor;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onDeletedMessages() {
        Logger.i(TAG, "onDeletedMessages");
    }


    @Override
    public void onMessageSent(final String s) {
        Logger.i(TAG, "onMessageSent = " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();

        Logger.i(TAG, "222 Message data payload: " + data);

        // Any exception while building the notification is printed and not rethrown.
        try {

            String body = (String) data.get("body");
            String payload = (String) data.get("payload");
            String sps = null;
            // "SPS" wins when both spellings are present; with neither, sps stays null, as do body
            // or payload when they are absent.
            if (data.containsKey("SPS")) {
                sps = (String) data.get("SPS");
            } else if (data.containsKey("sps")) {
                sps = (String) data.get("sps");
            }
            Notifications.getInstance(this).showNotifications(payload, sps, body, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
