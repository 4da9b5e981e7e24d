// Stand-in for Google Analytics' entry point, under the names the app calls: a(Context) the
// instance, a(trackingId) its tracker.
package com.google.android.gms.a;

import android.content.Context;

public class c {
    private static final c INSTANCE = new c();

    public static c a(Context context) {
        return INSTANCE;
    }

    public f a(String trackingId) {
        return new f(trackingId);
    }
}
