// Stand-in for Firebase Cloud Messaging's service, under the name the app calls (the served
// firebase-messaging needs AndroidX and Google Play services). The push host hands a message to
// a(b); the app overrides it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each push message. */
    public void a(b message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
