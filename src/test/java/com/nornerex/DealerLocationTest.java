/*
 * Robolectric test of the dealer map screen, which is reached through DealerInfoTest's openCard
 * and openMap once geocoding has stored the dealer's coordinates. The map's state is read by
 * reflection from fields named map, markers, options, position, title, snippet, cameraPosition and
 * infoWindowClickListener, so renaming any of them breaks the test. It then checks the directions
 * button, using a fixed last-known GPS location, and the info-window click, which opens a
 * directions page in the app's WebView. Finally it checks that leaving the screen disconnects its
 * location client.
 */
package com.nornerex;

import static com.nornerex.DealerInfoTest.openCard;
import static com.nornerex.DealerInfoTest.openMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tools.MyWebView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DealerLocationTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signPackage();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    @Test
    public void mapShowsTheDealersMarkerAndOpensTheRoute() throws Exception {
        DealerInfo info = openCard();
        // The map intent carries coordinates only after geocoding has stored them, so the test
        // waits first.
        TestServer.waitFor(() -> DealershipApplication.getDealerLongitude() != null);
        DealerLocation location = Robolectric.buildActivity(DealerLocation.class, openMap(info)).setup().get();

        GoogleMap map = ReflectionHelpers.getField(location.getFragmentManager().findFragmentById(R.id.mapView), "map");
        List<Object> markers = ReflectionHelpers.getField(map, "markers");
        // Exactly one marker is placed, at the stored coordinates, with the dealer's name as title
        // and the address as snippet.
        assertEquals(1, markers.size());
        Object marker = ReflectionHelpers.getField(markers.get(0), "options");
        LatLng at = ReflectionHelpers.getField(marker, "position");
        assertEquals(39.781721, at.latitude, 0);
        assertEquals(-89.650148, at.longitude, 0);
        assertEquals("Lakeside Auto Group", ReflectionHelpers.getField(marker, "title"));
        assertEquals("1200 Lakeshore Drive, Springfield, IL 62701", ReflectionHelpers.getField(marker, "snippet"));
        CameraPosition camera = ReflectionHelpers.getField(map, "cameraPosition");
        // The camera is centred on the marker's position.
        assertEquals(at, camera.target);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7923);
        here.setLongitude(-89.6674);
        // Stamped with the current time and set as the GPS provider's last known location. The
        // route's saddr comes from this fix and its daddr from the dealer's stored coordinates.
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) location.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        location.findViewById(R.id.btn_show_directions).performClick();
        Intent route = shadowOf(location).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("http://maps.google.com/maps?saddr=39.7923,-89.6674&daddr=39.781721,-89.650148&mode=driving", route.getDataString());

        // The listener is taken from the map and called directly, because Robolectric draws no map
        // that could be clicked.
        GoogleMap.OnInfoWindowClickListener infoWindow = ReflectionHelpers.getField(map, "infoWindowClickListener");
        infoWindow.onInfoWindowClick((Marker) markers.get(0));
        // Unlike the button, this path sends the current location as a street address, so
        // background work runs before the page starts and the test waits for it.
        TestServer.waitForLoading();
        Intent page = shadowOf(location).getNextStartedActivity();
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        // Both addresses are URL-encoded: spaces become '+' and commas become %2C.
        assertEquals("http://maps.google.com/maps?saddr=400+Oak+Street%2C+Springfield%2C+IL+62704%2C+USA"
                + "&daddr=1200+Lakeshore+Drive%2C+Springfield%2C+IL+62701", page.getStringExtra("website"));
        assertEquals("Directions", page.getStringExtra("title"));

        // Leaving the screen ends its connection to the location service.
        GoogleApiClient client = ReflectionHelpers.getField(location, "locationClient");
        assertTrue(client.isConnected());
        // Back ends the screen's connection to the location service before the activity goes away.
        location.onBackPressed();
        assertFalse(client.isConnected());
    }
}
