// Stand-in for Google Play services' fused LocationListener, under the name the code uses (c_2).
// FusedLocationProviderApi.requestLocationUpdates hands it each new fix.
package com.google.android.gms.location;

import android.location.Location;

public interface c_2 {
    void onLocationChanged(Location location);
}
