package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics exception hit builder. */
public class e_2 {
    private final Map<String, String> hit = new HashMap<>();

    public e_2() {
        hit.put("type", "exception");
    }

    /** The description. */
    public e_2 c(String description) {
        hit.put("description", description);
        return this;
    }

    /** The hit's map. */
    public Map<String, String> a() {
        return hit;
    }
}
