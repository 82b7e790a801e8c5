// Stand-in for Google Play services' BitmapDescriptor (the maps library is not served): the
// drawable resource a marker would be drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
