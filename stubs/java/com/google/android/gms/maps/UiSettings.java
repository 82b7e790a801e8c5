// Stand-in for Google Play services' UiSettings (the maps library is not served): it keeps the
// three map controls the screens switch on; nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls;
    boolean compass;
    boolean myLocationButton;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
