// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not on the classpath): not the real SDK. Delete this file once the real library is a dependency.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import standin.push.PushService;

/**
 * The token comes from the in-memory standin.push.PushService and stays the same for the
 * process, as an installation's registration token does.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = PushService.newToken();
        }
        return Tasks.forResult(token);
    }
}
