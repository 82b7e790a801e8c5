// Stand-in for Google Play services' UiSettings (the maps library is not served): it keeps the
// three map controls the screens switch on (a, b, c as the code calls them); nothing is drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls;
    boolean compass;
    boolean myLocationButton;

    public void a(boolean enabled) {
        zoomControls = enabled;
    }

    public void b(boolean enabled) {
        compass = enabled;
    }

    public void c(boolean enabled) {
        myLocationButton = enabled;
    }
}
