// Stand-in for Google Play services' MarkerOptions (the maps library is not served).
// Members keep the names the code calls: b = title, a(String) = snippet, a(boolean) = draggable.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    String snippet;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions b(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions a(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions a(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
