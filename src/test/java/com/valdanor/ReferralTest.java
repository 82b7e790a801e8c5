/*
 * Tests the referral form end to end: opening it from the home screen, filling in the referee from
 * the phone's contacts, choosing a sales representative in a second activity, and checking the
 * JSON the test server receives on submit. The referrer's details are never typed; setUp stores a
 * user id in preferences and a matching profile row in the database, and the submitted request
 * must carry them. Contacts is a content provider registered under the contacts authority so that
 * the picked contact can be resolved. Other tests cover the validation messages, the comment
 * counter and the READ_CONTACTS permission flow.
 */
package com.valdanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ReferralTest {

    /** The phone's contacts: one person, whatever is asked. */
    public static class Contacts extends ContentProvider {
        /**
         * Every query gets one row, and its columns depend only on how the path ends: phones gives
         * a number, emails an address, anything else an id, a has-phone flag and a display name.
         * Projection, selection and arguments are ignored, so the form gets the same person for
         * any id.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            MatrixCursor c = new MatrixCursor(path.endsWith("phones") ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : path.endsWith("emails") ? new String[]{ContactsContract.CommonDataKinds.Email.DATA}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.DISPLAY_NAME});
            c.addRow(path.endsWith("phones") ? new Object[]{"+1 (217) 555-0199"} : path.endsWith("emails")
                    ? new Object[]{"dana.w@example.com"} : new Object[]{"5", "1", "Dana Whitfield"});
            return c;
        }

        /**
         * The write methods change nothing and report no change; the form only reads from this
         * provider.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        app = RuntimeEnvironment.getApplication();
        // The preference user id and the profile's user_id are the same value, which is how the
        // form finds the referrer. A later test replaces the preference with an id that has no
        // profile.
        app.getSharedPreferences("com.ourisamnchevy", 0).edit().putString("user_id", "1000").commit();
        Bundle profile = new Bundle();
        profile.putString("user_id", "1000");
        profile.putString("fname", "Alex");
        profile.putString("lname", "Rivera");
        profile.putString("phone", "2175550123");
        profile.putString("email", "alex.rivera@example.com");
        DealershipApplication.getDbHelper(app).insertUserProfile(DealershipApplication.getDatabase(app), profile);
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /**
     * Takes any view, so it reads both activity fields (through the decor view) and rows built by
     * a list adapter.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void referralSendsTheContactAndTheRepWithTheReferrerFromTheProfile() throws Exception {
        TestServer.signPackage();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        main.findViewById(R.id.refferal_view).performClick();
        ReferralActivity form = Robolectric.buildActivity(ReferralActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The permission is granted and the provider registered before the pick button is clicked,
        // so the click opens the picker directly instead of the permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        form.findViewById(R.id.pick_refereral_name).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result data is the contact URI with id 5, the same id the provider returns.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "5")));
        assertEquals("Dana Whitfield", text(form.getWindow().getDecorView(), R.id.refereral_name));
        // The picked number comes back with the spaces, brackets, plus sign and dash removed,
        // leaving digits only.
        assertEquals("12175550199", text(form.getWindow().getDecorView(), R.id.refereral_phoneno));

        form.findViewById(R.id.btn_pick_rep_name).performClick();
        Intent reps = shadowOf(form).getNextStartedActivity();
        SelectSalesRepresentative picker = Robolectric.buildActivity(SelectSalesRepresentative.class, reps).setup().get();
        ListView list = picker.findViewById(R.id.select_rep_list);
        // The adapter mixes section titles and reps: positions 0 and 3 are headers, and position 2
        // is a rep.
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Sales", text(list.getAdapter().getView(0, null, list), R.id.list_title));
        assertEquals("Management", text(list.getAdapter().getView(3, null, list), R.id.list_title));
        View jordan = list.getAdapter().getView(2, null, list);
        assertEquals("Jordan Blake", text(jordan, R.id.name_text));
        jordan.performClick();
        // Robolectric does not chain activities, so the picker's result is handed back to the form
        // by hand; the form then shows the rep's name.
        shadowOf(form).receiveResult(reps, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Jordan Blake", text(form.getWindow().getDecorView(), R.id.refereral_sales_rep));

        type(form, R.id.refereral_comments, "Looking for a family SUV");
        // The counter counts down from 250: the note is 24 characters, leaving 226.
        assertEquals("226 characters left", text(form.getWindow().getDecorView(), R.id.textcount));
        form.findViewById(R.id.btn_submit_refferal).performClick();
        TestServer.waitForLoading();
        // The last received request is the submit. The referrer name is the profile's first and
        // last name joined by a space, and the referee email and phone come from the contact.
        JSONObject sent = TestServer.get().received.get(TestServer.get().received.size() - 1);
        assertEquals("SubmitReferral", sent.getString("webservice"));
        assertEquals("1000", sent.getString("user_id"));
        assertEquals("Alex Rivera", sent.getString("referrer_name"));
        assertEquals("2175550123", sent.getString("referrer_phone"));
        assertEquals("alex.rivera@example.com", sent.getString("referrer_email"));
        assertEquals("dana.w@example.com", sent.getString("referee_email"));
        assertEquals("12175550199", sent.getString("referee_phone"));
        assertEquals("Jordan Blake", sent.getString("sales_rep"));
        assertEquals("Looking for a family SUV", sent.getString("referrer_notes"));

        assertEquals(form.getString(R.string.refferal_alert_message), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button finishes the form with result code 1, and the chosen row's position,
        // 2, is kept as an int preference.
        assertEquals(1, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        assertEquals(2, DealershipApplication.getIntPreference("ref_sales_rep_position"));
    }

    @Test
    public void referralChecksTheFormAndSendsNothingWithoutAProfile() throws Exception {
        ReferralActivity form = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        assertEquals(View.INVISIBLE, form.findViewById(R.id.btn_pick_rep_name).getVisibility());
        int sent = TestServer.get().received.size();
        String[][] cases = {{"", "", ""}, {"Dana", "555-0199", ""}, {"Dana", "", ""}, {"Dana", "", "dana@"},
                {"Dana", "1234", "dana@example.com"}};
        String[] said = {form.getString(R.string.enter_valid_username), form.getString(R.string.enter_valid_phone_no),
                "Please check Email", form.getString(R.string.invalid), form.getString(R.string.min_phone_no)};
        for (int i = 0; i < cases.length; i++) {
            type(form, R.id.refereral_name, cases[i][0]);
            type(form, R.id.refereral_phoneno, cases[i][1]);
            type(form, R.id.refereral_email, cases[i][2]);
            form.findViewById(R.id.btn_submit_refferal).performClick();
            assertEquals(said[i], message());
        }
        type(form, R.id.refereral_comments, new String(new char[249]).replace('\0', 'x'));
        // 249 characters leave one, and the counter switches to the singular word.
        assertEquals("1 character left", text(form.getWindow().getDecorView(), R.id.textcount));

        // User id 999 has no stored profile. The phone is cleared so the rest of the last case
        // passes, and after idling the server's request count must not have grown.
        app.getSharedPreferences("com.ourisamnchevy", 0).edit().putString("user_id", "999").commit();
        type(form, R.id.refereral_phoneno, "");
        form.findViewById(R.id.btn_submit_refferal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, TestServer.get().received.size());
    }

    @Test
    public void contactsPickerAsksForThePermissionOrSendsToTheSettings() {
        ReferralActivity form = Robolectric.buildActivity(ReferralActivity.class).setup().get();
        form.findViewById(R.id.pick_refereral_name).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(form).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, asked.requestedPermissions[0]);
        assertNotEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
        form.findViewById(R.id.pick_refereral_name).performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(form).getNextStartedActivity().getAction());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CONTACTS"));
        assertSame(asked, shadowOf(form).getLastRequestedPermission());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        form.findViewById(R.id.pick_refereral_name).performClick();
        assertNotSame(asked, shadowOf(form).getLastRequestedPermission());
        assertEquals(100, shadowOf(form).getLastRequestedPermission().requestCode);
    }
}
