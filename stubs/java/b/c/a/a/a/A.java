// Stand-in for the analytics library's entry point (the code names it b.c.a.a.a.A): hands out
// one tracker per tracking id. Hits are kept in memory; nothing is sent anywhere.
package b.c.a.a.a;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class A {

    private static A instance;
    private final Map<String, M> trackers = new HashMap<String, M>();

    public static synchronized A a(Context context) {
        if (instance == null) {
            instance = new A();
        }
        return instance;
    }

    public synchronized M a(String trackingId) {
        M tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new M(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }
}
