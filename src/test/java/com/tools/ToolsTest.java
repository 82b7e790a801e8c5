/*
 * Exercises the tools hub screen: each icon is clicked under Robolectric, and the test checks
 * which activity or system screen it starts, which permissions it requests and which dialog or
 * toast it shows. Between clicks, device state is changed through shadows (granted permissions,
 * network, installed packages, GPS, camera features and the SDK level), so one test walks an icon
 * through each of its gates in order. The helpers read back the started intent, press a dialog
 * button, and fetch the requested permissions and the dialog text. Each started intent is consumed
 * as it is read, so a null from next means the click started nothing.
 */
package com.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;
import com.scanner.CaptureActivity;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;
import com.zalvorio.CollisionInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * The application through which permissions are granted, and shared preferences and system
     * services are reached.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    private static String next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents are reported by target class name and implicit ones by their action, so
        // one assertion style covers in-app screens and system screens such as settings.
        // getNextStartedActivity removes the intent it returns.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    /**
     * Clicking an AlertDialog button hands its listener to the main thread's handler, so the
     * looper is idled to run it before the test inspects what it started. The dialog is returned
     * so callers can check whether it closed.
     */
    private static AlertDialog answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** The permissions that the last system prompt asked for. */
    private static String[] asked(android.app.Activity activity) {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    private static String message() {
        // Fails with a NullPointerException if no alert dialog has been shown in this test, since
        // getLatestAlertDialog then returns null.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The path starts from the home screen: signPackage and waitForLoading come before the tile
     * click, and Tools is built from the very intent Main started. The hub hides its back button,
     * and its home button finishes it.
     */
    @Test
    public void toolsTileOpensTheToolsScreenWhoseHomeLeavesIt() throws Exception {
        TestServer.signPackage();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        main.findViewById(R.id.tools).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Tools tools = Robolectric.buildActivity(Tools.class, intent).setup().get();
        assertEquals("Tools", ((TextView) tools.findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, tools.findViewById(R.id.back).getVisibility());
        tools.findViewById(R.id.calculator).performClick();
        assertEquals(ToolsCalculator.class.getName(), next(tools));
        tools.findViewById(R.id.home).performClick();
        assertTrue(tools.isFinishing());
    }

    /**
     * Permissions come first: without them the click only opens the permission prompt, and
     * granting the camera alone is enough to move on here. After that, a missing stored user leads
     * to the user profile, and a stored user id without a vehicle row leads to the vehicle form. A
     * vehicle row for that user opens the collision report.
     */
    @Test
    public void collisionReportNeedsAStoredUserAndVehicle() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.collision_icon).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked(tools));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(tools));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tools.findViewById(R.id.collision_icon).performClick();
        assertEquals(tools.getString(R.string.dont_user_profile), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(UserProfile.class.getName(), next(tools));

        // commit writes synchronously, so the next click already sees user id 7; the vehicle
        // inserted below uses the same id.
        app.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE).edit().putString("user_id", "7").commit();
        tools.findViewById(R.id.collision_icon).performClick();
        assertEquals(tools.getString(R.string.dont_vehicle_profile), message());
        // The negative button closes the dialog and starts nothing, so the icon can be clicked
        // again for the positive path.
        assertFalse(answer(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertNull(next(tools));
        tools.findViewById(R.id.collision_icon).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(VehicleProfileForm.class.getName(), next(tools));

        DealershipApplication.getDatabase(tools).execSQL("INSERT INTO vehicle(userid, make) VALUES(7, 'Ford')");
        tools.findViewById(R.id.collision_icon).performClick();
        assertEquals(CollisionInfo.class.getName(), next(tools));
    }

    /**
     * The gates are met in order: location permission, then a network, then Play services, then
     * GPS. ParkingMarker starts only once all four pass.
     */
    @Test
    public void parkingMarkerGatesOnPermissionNetworkPlayServicesAndGps() throws Exception {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.parking_marker).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked(tools));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(tools));
        // A second click while the permission is still not granted goes to the app's details
        // screen in settings instead of asking again.
        tools.findViewById(R.id.parking_marker).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(tools));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network from here on; the original NetworkInfo is kept so it can be restored
        // afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int icon : new int[]{R.id.parking_marker, R.id.gasbuddy}) {
            // Toasts are reset per icon so the check sees the toast from this click and not one
            // left by the previous icon; the gas icon goes through the same internet check.
            ShadowToast.reset();
            tools.findViewById(icon).performClick();
            assertEquals(tools.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
            assertNull(next(tools));
        }
        shadowOf(cm).setActiveNetworkInfo(online);

        tools.findViewById(R.id.parking_marker).performClick();
        // Without the Play services package installed, the click stops at an error dialog.
        assertEquals(tools.getString(R.string.google_play_error_two), message());

        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package under the Play services name is what lets that check pass.
        shadowOf(app.getPackageManager()).installPackage(gms);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tools.findViewById(R.id.parking_marker).performClick();
        assertEquals(tools.getString(R.string.gps_alert), message());
        answer(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the GPS dialog opens the location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(tools));

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tools.findViewById(R.id.parking_marker).performClick();
        assertEquals(ParkingMarker.class.getName(), next(tools));
    }

    /**
     * Flash support and a camera with id 0 are put in place before the activity is created.
     * Without camera permission, a click on the off icon only asks for it and leaves the icons as
     * they were. With the permission it turns torch mode on for camera 0 and swaps which icon is
     * visible, and the on icon reverses both.
     */
    @Test
    public void torchGoesOnAndOffWithTheIcons() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        View on = tools.findViewById(R.id.flashlights_on), off = tools.findViewById(R.id.flashlights_off);

        off.performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked(tools));
        assertEquals(View.VISIBLE, off.getVisibility());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        off.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.INVISIBLE, off.getVisibility());
        on.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(View.VISIBLE, off.getVisibility());

        // Before API 23 the legacy camera is held in torch mode while the torch is on.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is overwritten through reflection to drive the older branch, and put back in
        // finally because it is a static shared by all tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            off.performClick();
            // The legacy Camera is read from the camera field of the activity's private
            // torchController, since nothing public exposes it.
            Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(tools, "torchController"), "camera");
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
            assertTrue(shadowOf(camera).isPreviewing());
            on.performClick();
            assertTrue(shadowOf(camera).isReleased());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * This follows the same permission pattern as the other camera icons: ask first, then
     * settings, then the scanner starts once the permission is granted. A result code of 1 from
     * the scanner makes the hub start it again, while RESULT_OK finishes the hub.
     */
    @Test
    public void qrScannerOpensWithTheCameraAndReopensWhenAskedToScanAgain() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.qr_scanner_icon).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked(tools));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(tools));
        tools.findViewById(R.id.qr_scanner_icon).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next(tools));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tools.findViewById(R.id.qr_scanner_icon).performClick();
        Intent scanner = shadowOf(tools).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner intent was consumed above, so the class name read next comes from a new
        // start.
        shadowOf(tools).receiveResult(scanner, 1, null);
        assertEquals(CaptureActivity.class.getName(), next(tools));
        shadowOf(tools).receiveResult(scanner, android.app.Activity.RESULT_OK, null);
        assertTrue(tools.isFinishing());
    }
}
