// Stand-in for Google Analytics' hit builders, under the names the app calls: d.a builds an
// event from a(category), b(action), c(label); a() gives the hit.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class d {
    public static class a {
        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("t", "event");
        }

        public a a(String category) {
            hit.put("ec", category);
            return this;
        }

        public a b(String action) {
            hit.put("ea", action);
            return this;
        }

        public a c(String label) {
            hit.put("el", label);
            return this;
        }

        public Map<String, String> a() {
            return hit;
        }
    }
}
