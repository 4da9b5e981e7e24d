// Stand-in for Firebase's push message, under the name the app calls: a() is its data.
package com.google.firebase.messaging;

import java.util.Map;

public class b {
    private final Map<String, String> data;

    public b(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> a() {
        return data;
    }
}
