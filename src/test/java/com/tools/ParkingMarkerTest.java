/*
 * Tests the parking spot screen: storing a tapped spot in shared preferences, showing it again on
 * the next open, clearing it, asking for the location permission, and refusing to park or give
 * directions without a spot or a network. It also holds the static helpers MapScreenTest uses to
 * open a screen, clear or deliver location fixes and tap a map fragment; open and arrive idle the
 * main looper so posted work has run before the caller checks anything. setUp grants fine location
 * and feeds a fix at 43.65, -79.38, so a screen opened without further steps finds a position at
 * once.
 */
package com.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.dorrarel.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ParkingMarkerTest {

    private Application app;
    /**
     * The preferences file named after the package, where the screen keeps parkingStatus as a
     * boolean and latitude and longitude as strings.
     */
    private SharedPreferences spot;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.65);
        here.setLongitude(-79.38);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        spot = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /** Opens the screen and lets the map and the location service come up. */
    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // setup runs the lifecycle to resume, but work posted to the main thread only runs once
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The device knows no position yet. */
    static void forgetFixes(LocationManager manager) {
        // A null last known position for every provider, so an opened screen cannot start from a
        // cached fix and has to wait for arrive.
        for (String provider : manager.getAllProviders())
            shadowOf(manager).setLastKnownLocation(provider, null);
    }

    /** The device gets a new fix, which its listeners take on the main thread. */
    static void arrive(LocationManager manager, double latitude, double longitude) {
        Location there = new Location(LocationManager.GPS_PROVIDER);
        there.setLatitude(latitude);
        there.setLongitude(longitude);
        there.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(there);
        // The fix reaches listeners through the main looper; idling here runs them before the
        // caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger lifted at (x, y) on the map fragment's view. */
    static void tapMap(Activity activity, int mapId, float x, float y) {
        View map = activity.getFragmentManager().findFragmentById(mapId).getView();
        long now = SystemClock.uptimeMillis();
        // One ACTION_UP with down time equal to event time and no meta state; no ACTION_DOWN
        // precedes it.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String label(ParkingMarker screen) {
        return ((Button) screen.findViewById(R.id.park_here)).getText().toString();
    }

    private Intent directions(ParkingMarker screen) {
        screen.findViewById(R.id.direction).performClick();
        // Null when the click starts nothing, as the network test checks.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void parkHereStoresTheTappedSpotWhichComesBackUntilCleared() {
        // Mounted storage, so a log written to external storage would exist for the last check to
        // find.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ParkingMarker screen = open(ParkingMarker.class);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals("Park Here", label(screen));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.direction).getVisibility());

        View map = screen.getFragmentManager().findFragmentById(R.id.parkingmarker).getView();
        // 20 pixels right of centre moves the spot east only: latitude stays 43.65 and longitude
        // lands between -79.38 and -79.37.
        tapMap(screen, R.id.parkingmarker, map.getWidth() / 2f + 20, map.getHeight() / 2f);
        screen.findViewById(R.id.park_here).performClick();
        assertEquals("Clear", label(screen));
        assertTrue(spot.getBoolean("parkingStatus", false));
        double longitude = Double.parseDouble(spot.getString("longitude", ""));
        assertEquals(43.65, Double.parseDouble(spot.getString("latitude", "")), 1e-9);
        assertTrue(longitude > -79.38 && longitude < -79.37);

        // A fresh instance reads the stored spot, so it opens already showing Clear.
        ParkingMarker again = open(ParkingMarker.class);
        assertEquals("Clear", label(again));
        Intent tab = directions(again);
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        // saddr is the fix from setUp and daddr the stored spot, with the longitude appended as
        // the double parsed from preferences.
        assertEquals("http://maps.google.com/maps?saddr=43.65,-79.38&daddr=43.65," + longitude + "&mode=driving",
                tab.getDataString());

        again.findViewById(R.id.park_here).performClick();
        assertEquals("Park Here", label(again));
        assertFalse(spot.getBoolean("parkingStatus", true));
        // Clearing writes "0.0" back as a string rather than removing the key.
        assertEquals("0.0", spot.getString("latitude", ""));
        assertEquals("Park Here", label(open(ParkingMarker.class)));
        // The screen's log holds the positions, so it is not in storage that other apps read.
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/log/ParkingMarker.txt").exists());
    }

    @Test
    public void theMapComesUpOnceTheLocationPermissionIsGrantedAndAFixArrives() {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(app).denyPermissions(fine);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        forgetFixes(manager);
        ParkingMarker screen = open(ParkingMarker.class);
        // With the permission denied the screen requests exactly fine location and nothing else.
        assertArrayEquals(new String[]{fine}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(fine);
        // The result is delivered by hand with request code 111; granting first lets the screen's
        // own permission check agree with it.
        screen.onRequestPermissionsResult(111, new String[]{fine}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Permission alone is not enough: with no fix the loading view stays up until arrive
        // delivers one.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loading).getVisibility());

        arrive(manager, 45.5, -73.57);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.park_here).getVisibility());
        assertEquals("Park Here", label(screen));
    }

    @Test
    public void parkingNeedsASpotAndDirectionsNeedANetwork() {
        ParkingMarker screen = open(ParkingMarker.class);
        screen.findViewById(R.id.park_here).performClick();
        // Without a tap there is no spot: a toast asks for one and nothing is stored.
        assertEquals(screen.getString(R.string.select_destination), ShadowToast.getTextOfLatestToast());
        assertFalse(spot.getBoolean("parkingStatus", false));

        View map = screen.getFragmentManager().findFragmentById(R.id.parkingmarker).getView();
        tapMap(screen, R.id.parkingmarker, map.getWidth() / 2f, map.getHeight() / 2f);
        screen.findViewById(R.id.park_here).performClick();
        // No active network, so the directions click starts nothing and shows the no_internet
        // dialog instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(null, directions(screen));
        assertEquals(screen.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        screen.findViewById(R.id.back).performClick();
        // Back cancels while home reports RESULT_OK, each checked on its own instance.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        ParkingMarker other = open(ParkingMarker.class);
        other.findViewById(R.id.home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(other).getResultCode());
    }
}
