// Stand-in for Google Play services' GoogleMap (the maps library is not served, and a map
// renderer is not rebuilt). It draws nothing: it keeps the markers, the camera and the listeners
// the screens set, reports the device's last known location as "my location", and turns taps on
// the map view into positions around the camera target. Member names are the ones the code calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.c_2;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    /** Map click listener. */
    public interface b_2 {
        void a(LatLng point);
    }

    /** Info-window click listener. */
    public interface a_2 {
        void a(c_2 marker);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    final List<c_2> markers = new ArrayList<c_2>();
    CameraPosition cameraPosition;
    boolean myLocationEnabled;
    b_2 mapClickListener;
    a_2 infoWindowClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    /** Removes every marker. */
    public void a() {
        markers.clear();
    }

    /** Switches the my-location layer. */
    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** Moves the camera. */
    public void a(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void a(b_2 listener) {
        mapClickListener = listener;
    }

    public void a(a_2 listener) {
        infoWindowClickListener = listener;
    }

    /** The user's location while the my-location layer is on, else null. */
    public Location b() {
        return myLocationEnabled ? LocationServices.FusedLocationApi.lastKnownLocation(context) : null;
    }

    public UiSettings c() {
        return uiSettings;
    }

    public c_2 addMarker(MarkerOptions options) {
        c_2 marker = new c_2(options);
        markers.add(marker);
        return marker;
    }

    /**
     * A tap at (x, y) on a view of the given size: the view's centre is the camera target, and one
     * pixel spans 360 / (256 * 2^zoom) degrees.
     */
    void tap(float x, float y, int width, int height) {
        if (mapClickListener == null)
            return;
        LatLng centre = cameraPosition != null && cameraPosition.target != null ? cameraPosition.target : new LatLng(0, 0);
        double degreesPerPixel = 360.0 / (256 * Math.pow(2, cameraPosition != null ? cameraPosition.zoom : 0));
        mapClickListener.a(new LatLng(centre.latitude + (height / 2f - y) * degreesPerPixel,
                centre.longitude + (x - width / 2f) * degreesPerPixel));
    }
}
