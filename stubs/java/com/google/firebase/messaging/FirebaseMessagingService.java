// Stand-in for Firebase Cloud Messaging's service (the served firebase-messaging needs AndroidX
// and Google Play services). The push host hands a message to onMessageReceived; the app
// overrides it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push message. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
