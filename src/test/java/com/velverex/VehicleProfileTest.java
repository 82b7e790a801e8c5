/*
 * Checks the vehicle screens. VehicleProfile lists the stored vehicles with a trailing "Add
 * Vehicle" row, and VehicleProfileForm adds, edits and deletes one, sending SubmitVehicleProfile,
 * ChangeVehicleProfile and DeleteVehicleProfile with the id kept from the server. Each test signs
 * up first through Users.signUp so a user id is stored, and adds vehicles with Users.addVehicle.
 * Other cases cover the cap of three vehicles, a missing field named in the message, and a picked
 * picture that is shown, stored as its Uri and scaled down.
 */
package com.velverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.dorrarel.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class VehicleProfileTest {

    @Before
    public void setUp() throws Exception {
        Users.setUp();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /**
     * Builds a fresh list screen on each call, so its adapter reflects the database at that
     * moment.
     */
    private static ListView list() {
        VehicleProfile screen = Robolectric.buildActivity(VehicleProfile.class).setup().get();
        return screen.findViewById(R.id.vehicleList);
    }

    @Test
    public void vehicleIsAddedListedEditedAndDeletedWithTheServersId() throws Exception {
        String userId = Users.signUp();
        Users.addVehicle("Honda", "Civic", "2019", "42000");
        assertEquals("SubmitVehicleProfile", Users.sent().getString("webservice"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.saved_success), Users.message());
        // This is the id stored with the newest vehicle row, and the edit and delete requests must
        // carry the same id.
        String vehicleId = Users.column(Users.row("vehicle"), "vehicleid");
        assertNotNull(vehicleId);

        ListView list = list();
        assertEquals("Vehicle #1 - Civic", list.getAdapter().getItem(0));
        assertEquals("Add Vehicle", list.getAdapter().getItem(1));
        // Tapping row 0 starts the form with "pos" as the string "0". That intent is reused below
        // to open the form for the edit and again for the delete.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf((android.app.Activity) list.getContext()).getNextStartedActivity();
        assertEquals("0", edit.getStringExtra("pos"));

        VehicleProfileForm form = Robolectric.buildActivity(VehicleProfileForm.class, edit).setup().get();
        assertEquals("Civic", Users.text(form, R.id.model));
        Users.type(form, R.id.mileage, "43000");
        form.findViewById(R.id.save).performClick();
        TestServer.waitForLoading();
        JSONObject sent = Users.sent();
        assertEquals("ChangeVehicleProfile", sent.getString("webservice"));
        assertEquals(vehicleId, sent.getString("vehicleId"));
        Cursor row = Users.row("vehicle");
        // Still one row, because the edit updated the stored vehicle in place.
        assertEquals(1, row.getCount());
        assertEquals("43000", Users.column(row, "mileage"));

        form = Robolectric.buildActivity(VehicleProfileForm.class, edit).setup().get();
        form.findViewById(R.id.delete).performClick();
        // Confirms the delete question, and the form finishes once the delete has been handled.
        Users.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(form::isFinishing);
        sent = Users.sent();
        assertEquals("DeleteVehicleProfile", sent.getString("webservice"));
        assertEquals(vehicleId, sent.getString("vehicleId"));
        assertEquals(userId, sent.getString("userId"));
        assertEquals(0, Users.row("vehicle").getCount());
    }

    @Test
    public void anotherVehicleIsOfferedUntilThreeAreStoredAndAMissingFieldIsNamed() throws Exception {
        Users.signUp();
        VehicleProfileForm form = Robolectric.buildActivity(VehicleProfileForm.class).setup().get();
        Users.type(form, R.id.make, "Ford");
        // Only make is filled, so saving stops with a message that names Model.
        form.findViewById(R.id.save).performClick();
        assertEquals("Please check Model", Users.message());

        Users.addVehicle("Honda", "Civic", "2019", "42000");
        Users.addVehicle("Ford", "Focus", "2017", "81000");
        // This is the question shown after the second vehicle, and its positive button starts
        // another VehicleProfileForm.
        Users.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the started activity is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VehicleProfileForm.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Users.addVehicle("Kia", "Rio", "2021", "9000");
        // With three vehicles stored, the positive button is hidden, so no fourth is offered.
        assertEquals(android.view.View.GONE, Users.dialog().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        ListView list = list();
        // Three rows and no "Add Vehicle" row once the cap is reached.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Vehicle #3 - Rio", list.getAdapter().getItem(2));
    }

    @Test
    public void pickedPictureIsShownAndSavedWithTheVehicle() throws Exception {
        Users.signUp();
        VehicleProfileForm form = Robolectric.buildActivity(VehicleProfileForm.class).setup().get();
        Button add = form.findViewById(R.id.addImageButton);
        add.performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/5");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picker answers with a content Uri, and registering a 40x30 PNG under it lets the
        // form read real image bytes.
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // -1 is Activity.RESULT_OK, and the data carries the picked Uri.
        shadowOf(form).receiveResult(pick, -1, new Intent().setData(photo));
        // Polls until the form holds the decoded bitmap, after which the button reads "Replace
        // Image".
        TestServer.waitFor(() -> form.bitmap != null);
        assertEquals("Replace Image", add.getText().toString());

        Users.type(form, R.id.make, "Honda");
        Users.type(form, R.id.model, "Civic");
        Users.type(form, R.id.year, "2019");
        // Mileage is left empty and the save still goes through. The row keeps the picture's Uri
        // string in "image".
        form.findViewById(R.id.save).performClick();
        TestServer.waitForLoading();
        assertEquals(photo.toString(), Users.column(Users.row("vehicle"), "image"));
        assertTrue(form.imageView.getDrawable() != null);
    }

    @Test
    public void aPicture4000PixelsWideGetsTheLargestSize() throws Exception {
        Users.signUp();
        VehicleProfileForm form = Robolectric.buildActivity(VehicleProfileForm.class).setup().get();
        form.findViewById(R.id.addImageButton).performClick();
        Uri photo = Uri.parse("content://media/external/images/media/6");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4000x30 source, which the form is expected to bring down to a 450-pixel width.
        Bitmap.createBitmap(4000, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(form.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), -1, new Intent().setData(photo));
        TestServer.waitFor(() -> form.bitmap != null);
        assertEquals(450, form.bitmap.getWidth());
    }
}
