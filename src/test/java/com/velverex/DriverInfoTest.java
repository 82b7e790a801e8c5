/*
 * Robolectric tests for the driver-info screens: the DriverInfo list, the Numberplate form for the
 * driver's licence and the LicenseInfo form for plates. Each test builds the list, clicks a row
 * and rebuilds the form from the intent the list started. It then fills fields through Users and
 * pickDate and waits through TestServer until the form finishes before reading the request
 * Users.sent() returns. setUp supplies the shared preferences the screens read, so a value
 * committed there before a list is built decides which rows it offers. The @After hook waits on
 * outstanding TestServer calls before the next test starts.
 */
package com.velverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DriverInfoTest {

    /**
     * Preferences from Users.setUp: read back to check what a form stored, and written to stage a
     * licence before a list is built.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Users.setUp();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /**
     * Opens the date picker behind the given button, sets the date and confirms. Months are
     * zero-based as in DatePickerDialog, so 2027, 4, 9 shows as 5/9/2027. Idling the main looper
     * runs the posted work before the caller asserts on the field.
     */
    private static void pickDate(Activity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a list row and returns the intent it started, so a form built from it gets the same
     * extras the list passes.
     */
    private static Intent clickRow(DriverInfo list, int row) {
        list.findViewById(row).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void driversLicenceIsSentWithThePlatesAndKept() throws Exception {
        String userId = Users.signUp();
        DriverInfo list = Robolectric.buildActivity(DriverInfo.class).setup().get();
        // With no licence stored yet, the add-plate row only shows the create_license_info toast.
        list.findViewById(R.id.listRL1).performClick();
        assertEquals(list.getString(R.string.create_license_info), ShadowToast.getTextOfLatestToast());

        // Opened from the list, this form carries the title License Info.
        Numberplate form = Robolectric.buildActivity(Numberplate.class, clickRow(list, R.id.listRL)).setup().get();
        assertEquals("License Info", Users.text(form, R.id.title));
        Users.type(form, R.id.license_plate, "D1234567");
        pickDate(form, R.id.calendar_button_numberplate, 2027, 4, 9);
        assertEquals("5/9/2027", Users.text(form, R.id.license_plate_explanation));
        form.findViewById(R.id.update_driver).performClick();
        // The form finishing marks the save as done, so the request and preferences are read only
        // after it.
        TestServer.waitFor(form::isFinishing);
        JSONObject sent = Users.sent();
        assertEquals("submitDriverProfile", sent.getString("webservice"));
        assertEquals(userId, sent.getString("userId"));
        assertEquals("D1234567", sent.getString("DriverLicense"));
        assertEquals("5/9/2027", sent.getString("LicenseExpiration"));
        // No plates are stored, so the plate slots are sent as empty strings rather than left out.
        assertEquals("", sent.getString("PlateNo1"));
        // The licence number is also kept locally, under the key license_plate.
        assertEquals("D1234567", prefs.getString("license_plate", null));
        assertEquals(form.getString(R.string.add_numberplate_success), Users.message());
    }

    @Test
    public void platesAreAddedEditedAndDeletedSendingTheWholeList() throws Exception {
        Users.signUp();
        // A stored licence lets the add row open the plate form instead of showing the toast.
        prefs.edit().putString("license_plate", "D1234567").commit();
        DriverInfo list = Robolectric.buildActivity(DriverInfo.class).setup().get();
        LicenseInfo form = Robolectric.buildActivity(LicenseInfo.class, clickRow(list, R.id.listRL1)).setup().get();
        assertEquals("Add New License Plate", Users.text(form, R.id.title));
        // A new plate has no delete section.
        assertEquals(View.GONE, form.findViewById(R.id.lineardelete).getVisibility());
        Users.type(form, R.id.driver_license, "AAA111");
        pickDate(form, R.id.calendar_button_licenseinfo, 2026, 0, 31);
        form.findViewById(R.id.submitlicense).performClick();
        TestServer.waitFor(form::isFinishing);
        JSONObject sent = Users.sent();
        assertEquals("AAA111", sent.getString("PlateNo1"));
        assertEquals("1/31/2026", sent.getString("PlateExp1"));
        assertEquals("", sent.getString("PlateNo2"));
        // The plate save sends only plate fields, never the licence.
        assertFalse(sent.has("DriverLicense"));

        // Stores two more plates straight into the database, with ids 222 and 333 taken by
        // substring(3) from each plate, so three plates exist without going through the form.
        for (String plate : new String[]{"BBB222", "CCC333"}) {
            Bundle row = new Bundle();
            row.putString("driver_license", plate);
            row.putString("driver_exp_date", "2/1/2027");
            row.putString("id", plate.substring(3));
            DealershipApplication.getDbHelper(RuntimeEnvironment.getApplication()).insertLicense(DealershipApplication.getDatabase(RuntimeEnvironment.getApplication()), row);
        }
        list = Robolectric.buildActivity(DriverInfo.class).setup().get();
        assertEquals("License Plate #2- BBB222", Users.text(list, R.id.second));
        // With three plates stored, the add row is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.listRL1).getVisibility());
        form = Robolectric.buildActivity(LicenseInfo.class, clickRow(list, R.id.listRL02)).setup().get();
        assertEquals("License Plate #2", Users.text(form, R.id.title));
        Users.type(form, R.id.driver_license, "BBB999");
        form.findViewById(R.id.submitlicense).performClick();
        TestServer.waitFor(form::isFinishing);
        sent = Users.sent();
        // Editing plate #2 sends all three slots, and only the edited one changes.
        assertEquals("AAA111 BBB999 CCC333", sent.getString("PlateNo1") + " " + sent.getString("PlateNo2") + " " + sent.getString("PlateNo3"));

        list = Robolectric.buildActivity(DriverInfo.class).setup().get();
        assertEquals("License Plate #2- BBB999", Users.text(list, R.id.second));
        form = Robolectric.buildActivity(LicenseInfo.class, clickRow(list, R.id.listRL01)).setup().get();
        form.findViewById(R.id.driverdelete).performClick();
        // Delete asks first, naming the plate in the message.
        assertEquals(form.getString(R.string.delete_license_plate_message) + "AAA111?", Users.message());
        // BUTTON_POSITIVE is the DialogInterface constant that AlertDialog also uses, so this
        // confirms the delete dialog.
        Users.dialog().getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(form::isFinishing);
        sent = Users.sent();
        // Deleting plate #1 shifts the rest up and empties the last slot: AAA111 BBB999 CCC333
        // becomes BBB999, CCC333 and an empty string.
        assertEquals("BBB999 CCC333 ", sent.getString("PlateNo1") + " " + sent.getString("PlateNo2") + " " + sent.getString("PlateNo3"));
        list = Robolectric.buildActivity(DriverInfo.class).setup().get();
        assertEquals("License Plate #1- BBB999", Users.text(list, R.id.first));
        // Only two plates remain, so the third plate row is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.listRL03).getVisibility());

        // With two plates the add row is back. DDD444 lands in slot 3, and deleting slot 2
        // (CCC333) then leaves BBB999, DDD444 and an empty third slot.
        form = Robolectric.buildActivity(LicenseInfo.class, clickRow(list, R.id.listRL1)).setup().get();
        Users.type(form, R.id.driver_license, "DDD444");
        pickDate(form, R.id.calendar_button_licenseinfo, 2026, 0, 31);
        form.findViewById(R.id.submitlicense).performClick();
        TestServer.waitFor(form::isFinishing);
        list = Robolectric.buildActivity(DriverInfo.class).setup().get();
        form = Robolectric.buildActivity(LicenseInfo.class, clickRow(list, R.id.listRL02)).setup().get();
        form.findViewById(R.id.driverdelete).performClick();
        Users.dialog().getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(form::isFinishing);
        sent = Users.sent();
        assertEquals("BBB999 DDD444 ", sent.getString("PlateNo1") + " " + sent.getString("PlateNo2") + " " + sent.getString("PlateNo3"));
        list = Robolectric.buildActivity(DriverInfo.class).setup().get();
        assertEquals("License Plate #2- DDD444", Users.text(list, R.id.second));
    }

    @Test
    public void missingFieldsAreNamedAndARefusedSaveIsReported() throws Exception {
        // Built without an intent, the licence form checks the number before the expiry and shows
        // one toast per click.
        Numberplate licence = Robolectric.buildActivity(Numberplate.class).setup().get();
        licence.findViewById(R.id.update_driver).performClick();
        assertEquals("Enter Driver's License #", ShadowToast.getTextOfLatestToast());
        Users.type(licence, R.id.license_plate, "D1");
        licence.findViewById(R.id.update_driver).performClick();
        assertEquals("Enter License Expiry Date", ShadowToast.getTextOfLatestToast());

        // Extras the plate form reads when opened for a new plate, set by hand because no list
        // starts it here.
        Intent add = new Intent().putExtra("info_values", "").putExtra("heading", "null").putExtra("insertId", "1").putExtra("expiry", "Nill");
        LicenseInfo plate = Robolectric.buildActivity(LicenseInfo.class, add).setup().get();
        plate.findViewById(R.id.submitlicense).performClick();
        assertEquals("Enter License Plate #", ShadowToast.getTextOfLatestToast());
        Users.type(plate, R.id.driver_license, "AAA111");
        plate.findViewById(R.id.submitlicense).performClick();
        assertEquals("Enter License Plate Expiration", ShadowToast.getTextOfLatestToast());
        pickDate(plate, R.id.calendar_button_licenseinfo, 2026, 0, 31);
        plate.findViewById(R.id.submitlicense).performClick();
        // No user is signed up in this test. The outcome checked is the saved_failiure toast, with
        // nothing written to License_info.
        TestServer.waitForLoading();
        assertEquals(plate.getString(R.string.saved_failiure), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Users.row("License_info").getCount());
    }
}
