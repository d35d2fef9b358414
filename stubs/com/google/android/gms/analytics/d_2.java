package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics event hit builder. */
public class d_2 {
    private final Map<String, String> hit = new HashMap<>();

    public d_2() {
        hit.put("type", "event");
    }

    /** The category. */
    public d_2 d(String category) {
        hit.put("category", category);
        return this;
    }

    /** The action. */
    public d_2 c(String action) {
        hit.put("action", action);
        return this;
    }

    /** The label. */
    public d_2 e(String label) {
        hit.put("label", label);
        return this;
    }

    /** The hit's map. */
    public Map<String, String> a() {
        return hit;
    }
}
