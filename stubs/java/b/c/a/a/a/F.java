// Stand-in for the analytics library's hit builder (the code names it b.c.a.a.a.F): collects the
// fields of one event or screen-view hit.
package b.c.a.a.a;

import java.util.HashMap;
import java.util.Map;

public class F {

    private final Map<String, String> fields = new HashMap<String, String>();

    public static F a(String category, String action, String label, Long value) {
        F hit = new F().a("&t", "event").a("&ec", category).a("&ea", action).a("&el", label);
        return hit.a("&ev", value == null ? null : String.valueOf(value));
    }

    public static F b() {
        return new F().a("&t", "appview");
    }

    public F a(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(fields);
    }
}
