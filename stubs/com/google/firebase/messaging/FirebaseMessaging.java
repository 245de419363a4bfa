// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not on the classpath): not the real SDK. Delete this file once the real library is a dependency.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import standin.push.PushService;

/**
 * The token comes from the in-memory standin.push.PushService and stays the same for the
 * process, as an installation's registration token does; the service's alarms for it are handed
 * to the app.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static Context context;
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** The app's context, from FirebaseInitProvider at the process start. */
    public static void init(Context app) {
        context = app.getApplicationContext();
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = PushService.newToken();
            deliver(token);
        }
        return Tasks.forResult(token);
    }

    /**
     * Hands each alarm for the token to the app's messaging service as the FCM transport does: a
     * "com.google.firebase.MESSAGING_EVENT" intent whose extras are the data payload (payload,
     * body and, with a file, SPS).
     */
    private static void deliver(final String token) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        PushService.Alarm a = PushService.receive(token, 60000);
                        if (a == null || context == null) {
                            continue;
                        }
                        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
                        intent.putExtra("payload", a.payload);
                        intent.putExtra("body", a.content);
                        if (a.fileName != null && a.file != null) {
                            intent.putExtra("SPS", new JSONObject().put("DLInfo", "IP" + PushService.host + "Port0")
                                    .put("FileName", a.fileName).put("FileSize", a.file.length).toString());
                        }
                        try {
                            context.startService(intent);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (InterruptedException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "FCM delivery");
        t.setDaemon(true);
        t.start();
    }
}
