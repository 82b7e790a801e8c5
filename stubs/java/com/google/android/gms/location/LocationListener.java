// Stand-in for Google Play services' fused LocationListener: FusedLocationProviderApi's
// requestLocationUpdates hands it each new fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
