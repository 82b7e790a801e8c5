/*
 * Robolectric tests for the vehicle-quote request. The screen is reached from the last Deals row;
 * the test chooses a stored vehicle in the spinner, may type a mileage, and sends. The quote
 * helper drives one attempt on a fresh screen each time. Tests then check the SubmitQuoteRequest
 * body from Users.sent(), the toast for a refused input or a failed answer, and the TestServer
 * received count, which proves refused inputs send nothing.
 */
package com.velverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.dorrarel.R;
import com.zenvira.Deals;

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
public class MyVehicleQuoteTest {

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
     * Spinner position 0 is not a vehicle; position 1 is the first stored one. The looper is idled
     * so the selection listener runs before any mileage is typed. A null mileage leaves the field
     * untouched.
     */
    private static MyVehicleQuote quote(int vehicle, String mileage) {
        MyVehicleQuote quote = Robolectric.buildActivity(MyVehicleQuote.class).setup().get();
        Spinner spinner = quote.findViewById(R.id.vehicle);
        spinner.setSelection(vehicle);
        shadowOf(Looper.getMainLooper()).idle();
        if (mileage != null) {
            Users.type(quote, R.id.mileage, mileage);
        }
        quote.findViewById(R.id.send).performClick();
        return quote;
    }

    @Test
    public void quoteIsRequestedFromTheSpecialsForAStoredVehicle() throws Exception {
        Deals deals = Robolectric.buildActivity(Deals.class).setup().get();
        TestServer.waitForLoading();
        ViewGroup rows = deals.findViewById(R.id.dealList);
        // The quote entry is the last row of the deals list.
        android.view.View last = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("My Vehicle Quote", ((android.widget.TextView) last.findViewById(R.id.dealsText)).getText().toString());
        last.performClick();
        assertEquals(MyVehicleQuote.class.getName(), shadowOf(deals).getNextStartedActivity().getComponent().getClassName());

        String userId = Users.signUp();
        Users.addVehicle("Honda", "Civic", "2019", "42000");
        MyVehicleQuote quote = quote(1, null);
        TestServer.waitForLoading();
        JSONObject sent = Users.sent();
        assertEquals("SubmitQuoteRequest", sent.getString("webservice"));
        assertEquals(userId, sent.getString("userId"));
        assertEquals("Honda Civic 2019", sent.getString("make") + " " + sent.getString("model") + " " + sent.getString("year"));
        // Mileage stored as 42000 is sent with a thousands separator, as 42,000.
        assertEquals("42,000", sent.getString("mileage"));
        // Name and location come from the profile that signUp stored, not from this screen.
        assertEquals("Ann", sent.getString("firstName"));
        assertEquals("1 Main St", sent.getString("location"));
        assertEquals(quote.getString(R.string.thankyou_quote), Users.message());
        // Confirming the thank-you dialog closes the screen.
        Users.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quote.isFinishing());
    }

    @Test
    public void vehicleAndMileageAreCheckedAndARefusalIsReported() throws Exception {
        Users.signUp();
        Users.addVehicle("Honda", "Civic", "2019", "42000");
        int before = TestServer.get().received.size();
        quote(0, "1000");
        // The vehicle is checked before the mileage; 12k then fails the mileage check.
        assertEquals("Please select Vehicle", ShadowToast.getTextOfLatestToast());
        quote(1, "12k");
        assertEquals("Please check Mileage", ShadowToast.getTextOfLatestToast());
        assertEquals(before, TestServer.get().received.size());

        // With a user id that has no stored profile, the request still goes out and the
        // error_occured toast follows.
        prefs.edit().putString("user_id", "999").commit();
        quote(1, "12,000 Km");
        TestServer.waitForLoading();
        // The unit suffix is dropped: 12,000 Km is sent as 12,000.
        assertEquals("12,000", Users.sent().getString("mileage"));
        // No profile is stored for this user: the chosen vehicle is sent all the same.
        assertEquals("Honda Civic 2019", Users.sent().getString("make") + " " + Users.sent().getString("model") + " " + Users.sent().getString("year"));
        assertEquals(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.error_occured), ShadowToast.getTextOfLatestToast());
    }
}
