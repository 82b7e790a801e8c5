// Stand-in for the analytics library's hit builder (MapBuilder): collects the fields of one event
// or screen-view hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> fields = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder hit = new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label);
        return hit.set("&ev", value == null ? null : String.valueOf(value));
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public MapBuilder set(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(fields);
    }
}
