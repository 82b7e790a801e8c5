// Stand-in for Google Play services' Marker: a marker the map stand-in keeps; nothing is drawn.
package com.google.android.gms.maps.model;

public final class Marker {
    final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }
}
