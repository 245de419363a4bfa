// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging is not on the classpath): not the real SDK. Delete this file once the real library is a dependency.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands each delivery intent started on the service to the app's callbacks, as the SDK does:
 * a received message (action "com.google.firebase.MESSAGING_EVENT", the manifest's filter, or
 * "com.google.android.c2dm.intent.RECEIVE"; its extras are the message) goes to
 * onMessageReceived, or to onDeletedMessages / onMessageSent for those message types.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null
                && ("com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())
                || "com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))) {
            String type = intent.getStringExtra("message_type");
            if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            } else if ("send_event".equals(type)) {
                onMessageSent(intent.getStringExtra("google.message_id"));
            } else if (type == null || "gcm".equals(type)) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
