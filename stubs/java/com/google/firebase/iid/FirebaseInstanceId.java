// Stand-in for Firebase Instance ID, under the names the app calls: a() the instance, d() this
// device's push token, made once.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId a() {
        return INSTANCE;
    }

    public String d() {
        return token;
    }
}
