/*
 * Drives the map screen through Robolectric and checks what it hands back when closed: the tapped
 * point and the geocoded address on save, a cancel on back, and a wait for a first fix when the
 * device has none. Geocoding goes through the DeviceGeocoder shadow, whose two static flags each
 * test sets to choose between an address, an empty answer and an IOException. setUp grants fine
 * location and feeds one fix at 43.65, -79.38 before each test, and screens are opened and tapped
 * with the helpers in ParkingMarkerTest.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.dorrarel.R;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapScreenTest.DeviceGeocoder.class)
public class MapScreenTest {

    /** The device's geocoder: an address line naming the point, nothing while offline, or a network error. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so they outlive a single test; setUp puts them back to online and not failing
         * before each one.
         */
        static boolean online = true, failing;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            // Checked first, so failing wins: with both flags set the call throws instead of
            // answering.
            if (failing) {
                throw new IOException("Service not available");
            }
            if (!online) {
                // An empty list rather than an exception, so the screen sees no address without
                // any network error.
                return Collections.emptyList();
            }
            Address address = new Address(Locale.US);
            // Three decimals, so 43.654321, -79.38 becomes "Near 43.654, -79.380"; the first test
            // rebuilds this text to check the saved address.
            address.setAddressLine(0, String.format(Locale.US, "Near %.3f, %.3f", latitude, longitude));
            return Collections.singletonList(address);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        DeviceGeocoder.online = true;
        DeviceGeocoder.failing = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.65);
        here.setLongitude(-79.38);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    @Test
    public void saveReturnsThePointAndAddressOfTheLastTap() {
        MapScreen screen = ParkingMarkerTest.open(MapScreen.class);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.loading).getVisibility());
        View map = screen.getFragmentManager().findFragmentById(R.id.sheltersview).getView();
        // 100 pixels above the centre moves the point north only, so the latitude lands between
        // 43.65 and 43.66 while the longitude stays -79.38 exactly.
        ParkingMarkerTest.tapMap(screen, R.id.sheltersview, map.getWidth() / 2f, map.getHeight() / 2f - 100);
        screen.findViewById(R.id.marklocator).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        double latitude = result.getDoubleExtra("latitude", 0);
        assertTrue(latitude > 43.65 && latitude < 43.66);
        assertEquals(-79.38, result.getDoubleExtra("longitude", 0), 1e-9);
        // Built from the returned latitude, which ties the address to the tapped point rather than
        // to the fix from setUp.
        assertEquals(String.format(Locale.US, "Near %.3f, -79.380", latitude), result.getStringExtra("address"));
    }

    @Test
    public void withoutAKnownFixTheScreenWaitsForOneAndStopsWaitingWhenLeft() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With no last known position the screen must listen for updates; the checks around the
        // back press show it registers on open and unregisters when left.
        ParkingMarkerTest.forgetFixes(manager);
        MapScreen left = ParkingMarkerTest.open(MapScreen.class);
        assertFalse(shadowOf(manager).getLocationUpdateListeners().isEmpty());
        left.findViewById(R.id.mapback).performClick();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        MapScreen screen = ParkingMarkerTest.open(MapScreen.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());
        // No tap follows, so save returns the arriving fix itself.
        ParkingMarkerTest.arrive(manager, 45.5, -73.57);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.loading).getVisibility());
        screen.findViewById(R.id.marklocator).performClick();
        assertEquals(45.5, shadowOf(screen).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void withoutAnAddressSaveKeepsTheScreenAndBackCancels() {
        // An empty answer means no address: save keeps the screen open with its default cancelled
        // result.
        DeviceGeocoder.online = false;
        MapScreen screen = ParkingMarkerTest.open(MapScreen.class);
        screen.findViewById(R.id.marklocator).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // An IOException brings up the no_internet dialog and still leaves the screen open; only
        // back closes it.
        DeviceGeocoder.failing = true;
        screen.findViewById(R.id.marklocator).performClick();
        assertEquals(screen.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.mapback).performClick();
        assertTrue(screen.isFinishing());
    }
}
