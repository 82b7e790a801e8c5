// Stand-in for Google Play services' fused location provider (the location library is not
// served): the last location is the device's own newest last-known fix from LocationManager, and
// location updates are the device's own updates from its enabled providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<LocationListener, android.location.LocationListener>();

    public Location getLastLocation(GoogleApiClient client) {
        return lastKnownLocation(client.getContext());
    }

    /** The newest last-known fix of any provider, or null without a fix or a permission. */
    public Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            } catch (SecurityException e) {
                // No location permission for this provider.
            }
        }
        return newest;
    }

    /**
     * Hands each new fix of the device's enabled providers (the passive one aside) to the listener
     * on the main thread, until removeLocationUpdates. A listener asked for again keeps one request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener deviceListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(listener, deviceListener);
        for (String provider : manager.getProviders(true))
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider))
                manager.requestLocationUpdates(provider, request.interval, 0, deviceListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener deviceListener = updates.remove(listener);
        if (deviceListener != null)
            ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(deviceListener);
    }
}
