// Stand-in for Google Analytics' tracker, under the name the app calls: a(hit) logs the hit
// instead of sending it.
package com.google.android.gms.a;

import android.util.Log;

import java.util.Map;

public class f {
    private final String trackingId;

    f(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(Map<String, String> hit) {
        Log.d("Analytics", trackingId + " " + hit);
    }
}
