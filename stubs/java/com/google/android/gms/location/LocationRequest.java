// Stand-in for Google Play services' LocationRequest (the location library is not served). The
// screens hand it to requestLocationUpdates, which reads its interval; the setters keep the names
// the code calls: b(int) = interval, a(int) = priority, a(long) = fastest interval.
package com.google.android.gms.location;

public final class LocationRequest {
    long interval;
    int priority;
    long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest b(int interval) {
        this.interval = interval;
        return this;
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest a(long fastestInterval) {
        this.fastestInterval = fastestInterval;
        return this;
    }
}
