/*
 * Drives the UserProfile screen through the Users helpers and checks three cases: a first sign-up
 * sent as SubmitPersonalProfile and stored locally, a later edit sent as ChangePersonalProfile
 * that updates the same row, and rejected input that names the bad field and sends nothing.
 * Requests are read back with Users.sent, the last body TestServer received. Local rows are read
 * with Users.row, the highest-_id row of a table.
 */
package com.velverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.dorrarel.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = Users.setUp();
    }

    @After
    public void awaitCalls() throws Exception {
        // Lets any request still in flight finish, so it is not counted in the next test.
        TestServer.waitForCalls();
    }

    @Test
    public void newUserIsSubmittedAndStoredUnderTheReturnedId() throws Exception {
        // Stored before sign-up so the submit request carries it as "token".
        prefs.edit().putString("notification_token", "tok-1").commit();
        String userId = Users.signUp();
        JSONObject sent = Users.sent();
        assertEquals("SubmitPersonalProfile", sent.getString("webservice"));
        assertEquals("Ann", sent.getString("firstName"));
        assertEquals("ann@mail.example", sent.getString("email"));
        assertEquals("tok-1", sent.getString("token"));
        assertTrue(sent.getBoolean("pushNotifFlag"));
        // A new user has no id yet. The stored id comes with the reply, and signUp reads it back
        // from "user_id".
        assertFalse(sent.has("userId"));
        assertEquals(1, prefs.getInt("push_noti", 0));
        assertEquals("1 Main St", prefs.getString("address", null));
        Cursor row = Users.row("user_profile");
        assertEquals(userId, Users.column(row, "userid"));
        assertEquals("Lee", Users.column(row, "lname"));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.saved_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownUserIsChangedAndTheRowUpdated() throws Exception {
        String userId = Users.signUp();
        // Set after sign-up, so the change request reports pushNotifFlag false.
        prefs.edit().putInt("push_noti", 0).commit();
        UserProfile form = Robolectric.buildActivity(UserProfile.class).setup().get();
        assertEquals("Ann", Users.text(form, R.id.firstname));
        Users.type(form, R.id.phone, "5550199");
        form.findViewById(R.id.submit).performClick();
        TestServer.waitFor(form::isFinishing);
        JSONObject sent = Users.sent();
        assertEquals("ChangePersonalProfile", sent.getString("webservice"));
        assertEquals(userId, sent.getString("userId"));
        assertFalse(sent.getBoolean("pushNotifFlag"));
        assertEquals(2, shadowOf(form).getResultCode());
        Cursor row = Users.row("user_profile");
        // Still one row, because the change updates the stored profile instead of adding a second.
        assertEquals(1, row.getCount());
        assertEquals("5550199", Users.column(row, "phone"));
    }

    @Test
    public void eachBadFieldIsNamedAndNothingIsSent() throws Exception {
        int before = TestServer.get().received.size();
        UserProfile form = Robolectric.buildActivity(UserProfile.class).setup().get();
        // Each row is first name, last name, phone, email, then the expected message, and only one
        // field per row is bad. For example, "555-0142" fails on the dash and "5550" is too short.
        String[][] cases = {
                {"Ann!", "Lee", "5550142", "a@b.example", "Please check First Name"},
                {"Ann", "", "5550142", "a@b.example", "Please check Last Name"},
                {"Ann", "Lee", "555-0142", "a@b.example", "Please check Phone Number"},
                {"Ann", "Lee", "5550", "a@b.example", form.getString(R.string.min_phone_no)},
                {"Ann", "Lee", "5550142", "", "Please check Email"},
                {"Ann", "Lee", "5550142", "a@b", form.getString(R.string.invalid)}};
        // The same form is reused, and every case rewrites all four fields so earlier bad input
        // doesn't carry over.
        for (String[] c : cases) {
            Users.type(form, R.id.firstname, c[0]);
            Users.type(form, R.id.lastname, c[1]);
            Users.type(form, R.id.phone, c[2]);
            Users.type(form, R.id.email, c[3]);
            form.findViewById(R.id.submit).performClick();
            assertEquals(c[4], Users.message());
        }
        assertEquals(before, TestServer.get().received.size());
        assertFalse(form.isFinishing());
    }
}
