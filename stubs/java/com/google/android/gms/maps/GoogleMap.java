// Stand-in for Google Play services' GoogleMap (the maps library is not served, and a map
// renderer is not rebuilt). It draws nothing: it keeps the markers, the camera and the listeners
// the screens set, reports the device's last known location as "my location", and turns taps on
// the map view into positions around the camera target.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<Marker>();
    CameraPosition cameraPosition;
    boolean myLocationEnabled;
    OnMapClickListener mapClickListener;
    OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    public void clear() {
        markers.clear();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** The user's location while the my-location layer is on, else null. */
    public Location getMyLocation() {
        return myLocationEnabled ? LocationServices.FusedLocationApi.lastKnownLocation(context) : null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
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
        mapClickListener.onMapClick(new LatLng(centre.latitude + (height / 2f - y) * degreesPerPixel,
                centre.longitude + (x - width / 2f) * degreesPerPixel));
    }
}
