// Stand-in for Google Play services' Marker, under the name the code uses (c_2): a marker the
// map stand-in keeps; nothing is drawn.
package com.google.android.gms.maps.model;

public final class c_2 {
    final MarkerOptions options;

    public c_2(MarkerOptions options) {
        this.options = options;
    }
}
