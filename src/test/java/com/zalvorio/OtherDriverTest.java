/*
 * Robolectric tests for the Other driver tab of a collision report, where a second or third photo
 * is taken without a first one. Before each test, setUp stores user id "7" in preferences and
 * saves a Civic for that user in the app database, grants camera and storage permissions, and
 * registers AccidentReportTest's media provider. savedReport then opens CollisionInfo, picks the
 * first vehicle and saves the accident part of a new CollisionTabView. The helpers tab, answer and
 * cameraPhoto each perform a click and then idle the main looper or wait on TestServer loading, so
 * the assertions see settled views.
 */
package com.zalvorio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.EmbeddedTabs;
import testsupport.TestServer;

/** The Other driver tab of a collision report, driven as in AccidentReportTest. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmbeddedTabs.RealTabHost.class, EmbeddedTabs.RealTabSpec.class})
public class OtherDriverTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        // Empties the requests TestServer has recorded, so this test sees only the requests it
        // makes itself.
        TestServer.get().received.clear();
        app = RuntimeEnvironment.getApplication();
        // The same user id "7" goes into preferences and onto the vehicle, so the saved vehicle
        // matches the stored user_id.
        app.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE).edit().putString("user_id", "7").commit();
        Bundle vehicle = new Bundle();
        vehicle.putString("userid", "7");
        vehicle.putString("model", "Civic");
        // Saved straight through the database helper, so CollisionInfo's vehicle list has a row at
        // index 0 for savedReport to click.
        DealershipApplication.getDbHelper(app).saveVehicle(DealershipApplication.getDatabase(app), vehicle);
        // Granted up front, so tapping a photo slot can go on to the camera without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers MediaStoreProvider under the "media" authority; cameraPhoto writes its picture
        // to that provider's scanned path.
        Robolectric.setupContentProvider(AccidentReportTest.MediaStoreProvider.class, "media");
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Clicks the tab header at index, idles the main looper so the tab change is handled, then
    // waits for any server loading it starts. Index 1 is the Other driver tab that savedReport
    // leaves open.
    private static void tab(CollisionTabView tabs, int index) throws Exception {
        tabs.tabHost.getTabWidget().getChildTabViewAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitForLoading();
    }

    // Clicks a button of the newest AlertDialog, such as AlertDialog.BUTTON_POSITIVE, then waits
    // for any loading that answer starts.
    private static void answer(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestServer.waitForLoading();
    }

    /** Taps a photo slot, picks Camera, and the camera writes its picture where it was asked to. */
    private static void cameraPhoto(Activity activity, int slot) throws Exception {
        activity.findViewById(slot).performClick();
        // Item 1 of the slot's dialog is the Camera choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera intent the activity started for a result; it is kept so the result can be
        // sent back to that same request.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        // Parent folders are created before writing, or the FileOutputStream would fail on a
        // missing directory.
        File file = new File(AccidentReportTest.MediaStoreProvider.scanned);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG is enough for the file to hold a readable picture.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result has null data, so the picture reaches the activity only through the file
        // written above.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        TestServer.waitForLoading();
    }

    /** A new report with its accident part saved, left on the Other driver tab. */
    private static CollisionTabView savedReport() throws Exception {
        CollisionInfo list = Robolectric.buildActivity(CollisionInfo.class).setup().get();
        ListView rows = list.findViewById(R.id.vehicleList);
        // Clicks row 0 with a view built from the adapter, so the click carries the first saved
        // vehicle.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        // CollisionTabView is built from the intent CollisionInfo started, so it gets the chosen
        // vehicle's extras.
        CollisionTabView tabs = Robolectric.buildActivity(CollisionTabView.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((Spinner) tabs.findViewById(R.id.vehicle)).setSelection(1);
        // Idling after choosing spinner position 1 lets the selection be handled before the save
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        tabs.findViewById(R.id.colli_acci_SavCon).performClick();
        // Waits for the save to finish, so the report is saved when the test begins.
        TestServer.waitForLoading();
        return tabs;
    }

    @Test
    public void aSecondOrThirdPhotoWithoutAFirstOneStaysOnTheTab() throws Exception {
        // A phone number is filled in and only the second photo is taken; moving to tab 2 brings
        // up a dialog, the positive answer is given, and back on tab 1 the second slot's label
        // reads edit_picture.
        CollisionTabView tabs = savedReport();
        ((EditText) tabs.findViewById(R.id.colli_1_phno)).setText("5550123");
        cameraPhoto(tabs, R.id.other_image2);
        tab(tabs, 2);
        answer(AlertDialog.BUTTON_POSITIVE);
        tab(tabs, 1);
        assertEquals(app.getString(R.string.edit_picture), text(tabs, R.id.second_picture_text));

        // Now a third photo, still without a first; after the negative answer the tab host is on
        // index 1 and the second slot's label is unchanged.
        cameraPhoto(tabs, R.id.other_image3);
        tab(tabs, 2);
        answer(AlertDialog.BUTTON_NEGATIVE);
        tab(tabs, 1);
        assertEquals(1, tabs.tabHost.getCurrentTab());
        assertEquals(app.getString(R.string.edit_picture), text(tabs, R.id.second_picture_text));
    }
}
