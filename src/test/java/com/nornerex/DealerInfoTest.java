/*
 * Robolectric tests of the dealer information card and the screens it opens: calls, e-mail,
 * website, map and roadside. Most tests reach the card as a user would: they start the home screen
 * so it stores the dealer information from the test server, then click the Information tile. The
 * static helpers are shared with the location and team tests in this package. setUp resets server
 * and seen before each test. seen records how many requests the server already held, so
 * geocodeRequests counts only this test's requests. A test that replaces the GetDealerInfo handler
 * restores the previous one in finally.
 */
package com.nornerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;
import com.tools.MyWebView;

import dealer.server.DealerServer;

import java.time.Duration;

import org.json.JSONArray;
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
public class DealerInfoTest {

    /**
     * Static because the static helpers read it; assigned in setUp before every test.
     */
    static DealerServer server;
    /**
     * Size of server.received when the test began; geocodeRequests starts its sublist here.
     */
    static int seen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
        seen = server.received.size();
        TestServer.signPackage();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /** From the home screen: the first start stores the dealer information, the Information tile opens the card. */
    static DealerInfo openCard() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The card shows what the home screen stored, so the click must wait until that download
        // has finished.
        TestServer.waitForLoading();
        main.findViewById(R.id.information).performClick();
        return Robolectric.buildActivity(DealerInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Grants permissions for the whole application, so permission checks by any activity built
     * afterwards pass.
     */
    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void setSim(int state) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The call actions read this state before dialling; SIM_STATE_ABSENT makes them refuse, as
        // the calling tests show.
        shadowOf(tm).setSimState(state);
    }

    /** Clicks the view and returns what it started. */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Null when the click started nothing, which the no-SIM asserts rely on.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Makes the stand-in answer GetDealerInfo with the seed dealer changed by the given fields. */
    static DealerServer.Action serveDealer(JSONObject changes) throws Exception {
        // Rebuilds the reply from dealer.json on every request, so changes never accumulate
        // between calls. Each key in changes replaces or adds that key of the seed dealer. Returns
        // the handler it replaced, for the caller to restore.
        return TestServer.get().action("GetDealerInfo", r -> {
            JSONObject dealer = DealerServer.readJson("dealer.json");
            for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                dealer.put(key, changes.get(key));
            }
            // Same shape as the normal reply: resultCode "0" and a getinfo array holding the one
            // dealer.
            return new JSONObject().put("resultCode", "0").put("getinfo", new JSONArray().put(dealer));
        });
    }

    @Test
    public void cardShowsTheStoredDealerInformation() throws Exception {
        DealerInfo info = openCard();
        assertEquals("Information", text(info, R.id.title));
        assertEquals("Lakeside Auto Group", text(info, R.id.dealer_name));
        assertEquals("1200 Lakeshore Drive, Springfield, IL 62701", text(info, R.id.address));
        assertEquals("Driven by our customers", text(info, R.id.tagline_text));
        assertEquals("New and used cars, service and parts since 1982.", text(info, R.id.descText));
        assertEquals("217-555-0100", text(info, R.id.sales_No));
        assertEquals("217-555-0142", text(info, R.id.service_No));
        assertEquals("217-555-0175", text(info, R.id.parts_no));
        assertEquals("9:00 AM - 8:00 PM", text(info, R.id.sales_hour_monday));
        assertEquals("8:00 AM - 2:00 PM", text(info, R.id.service_hour_saturday));
        assertEquals("Closed", text(info, R.id.parts_hour_sunday));
        // Each of these rows is visible because the seed data fills it; the refresh test below
        // hides most of them by emptying values.
        for (int id : new int[]{R.id.website_layout, R.id.roadside, R.id.team, R.id.email_entire_view, R.id.parts_contact_no})
            assertTrue(shown(info, id));
    }

    @Test
    public void backgroundRefreshRedrawsTheCardAndHidesEmptiedValues() throws Exception {
        // The home screen stores the seed data before GetDealerInfo is changed. The card therefore
        // opens with the old values and must redraw when its own refresh brings the new ones.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        // The empty string, "0" and "null" are each given as empty values, and the test expects
        // every matching row to be hidden.
        DealerServer.Action real = serveDealer(new JSONObject().put("tagline", "Now open Sundays").put("dealerdesc", "")
                .put("m_parts_num", "0").put("roadsideassistance_num", "null").put("website", "").put("m_parts_email", ""));
        try {
            main.findViewById(R.id.information).performClick();
            DealerInfo info = Robolectric.buildActivity(DealerInfo.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // The stored tagline appears at once, before the card's refresh has replied.
            assertEquals("Driven by our customers", text(info, R.id.tagline_text));
            TestServer.waitFor(() -> {
                // Advances the main looper 100 ms at a time until the refresh has redrawn the
                // tagline; idleFor also runs posts delayed within that time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return text(info, R.id.tagline_text).equals("Now open Sundays");
            });
            for (int id : new int[]{R.id.descText, R.id.parts_contact_no, R.id.roadside, R.id.website_layout, R.id.parts_email})
                assertFalse(shown(info, id));
            // The sales row stays because none of its values changed.
            assertTrue(shown(info, R.id.sales_contact_no));
        } finally {
            TestServer.get().action("GetDealerInfo", real);
        }
    }

    @Test
    public void callingAsksForThePermissionThenCallsTheNumber() throws Exception {
        DealerInfo info = openCard();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        click(info, R.id.sales_No);
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        grant(Manifest.permission.CALL_PHONE);
        // Robolectric does not call onRequestPermissionsResult itself, so the grant is delivered
        // by hand; that is where the pending sales call is started.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:217-555-0100", call.getDataString());

        // Once the permission is granted, each later click dials its own number at once.
        assertEquals("tel:217-555-0142", click(info, R.id.service_No).getDataString());
        assertEquals("tel:217-555-0175", click(info, R.id.parts_no).getDataString());
    }

    @Test
    public void callingWithoutSimOrWithThePermissionRefusedForGoodPlacesNoCall() throws Exception {
        DealerInfo info = openCard();
        // Without the rationale flag, the first click starts the system's permission-request
        // intent and records the request.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(info, R.id.sales_No).getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial, with the flag still false, the click opens the app's settings page and
        // makes no new request, which assertSame checks.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, click(info, R.id.sales_No).getAction());
        assertSame(asked, shadowOf(info).getLastRequestedPermission());

        grant(Manifest.permission.CALL_PHONE);
        // Even with the permission granted, an absent SIM stops the call: nothing starts and a
        // toast explains why.
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        assertNull(click(info, R.id.service_No));
        assertEquals("Please Check your Sim-Connectivity", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailsGoThroughAChooserAndTheWebsiteOpensInTheAppsWebPage() throws Exception {
        DealerInfo info = openCard();
        int[] buttons = {R.id.sales_email, R.id.service_email, R.id.parts_email};
        String[] to = {"sales@lakeside.example", "service@lakeside.example", "parts@lakeside.example"};
        for (int i = 0; i < 3; i++) {
            // Each address button wraps a SENDTO mailto intent in a chooser; the address is the
            // mailto URI's scheme-specific part.
            Intent chooser = click(info, buttons[i]);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto", mail.getScheme());
            assertEquals(to[i], mail.getData().getSchemeSpecificPart());
        }
        // The website opens in the app's own WebView activity, with extras giving the URL, the
        // calling screen and the title.
        Intent page = click(info, R.id.website);
        assertEquals(MyWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.lakeside.example", page.getStringExtra("website"));
        assertEquals("info", page.getStringExtra("from"));
        assertEquals("Dealer Website", page.getStringExtra("title"));
    }

    @Test
    public void addressIsGeocodedOnceAndHandedToTheMap() throws Exception {
        DealerInfo info = openCard();
        // Geocoding runs in the background after the card opens, so the test waits until the
        // longitude has been stored.
        TestServer.waitFor(() -> DealershipApplication.getDealerLongitude() != null);
        assertEquals("39.781721", DealershipApplication.getDealerLatitude());
        assertEquals("-89.650148", DealershipApplication.getDealerLongitude());
        assertEquals("1200 Lakeshore Drive, Springfield, IL 62701", DealershipApplication.getDealerAddress());
        // Exactly one lookup of the address text. Coordinate-only lookups are left out by
        // geocodeRequests.
        assertEquals(1, geocodeRequests());

        ConnectivityManager cm = (ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The second card is built with no active network, so it cannot geocode. The map extras it
        // sends must therefore come from the coordinates stored for the first card. The network is
        // restored before the map click.
        shadowOf(cm).setActiveNetworkInfo(null);
        info = Robolectric.buildActivity(DealerInfo.class).setup().get();
        shadowOf(cm).setActiveNetworkInfo(network);
        Intent map = openMap(info);
        assertEquals(DealerLocation.class.getName(), map.getComponent().getClassName());
        assertEquals("Lakeside Auto Group", map.getStringExtra("dealername"));
        // The coordinates arrive as doubles in a dealer_location bundle and must match exactly
        // (delta 0).
        assertEquals(39.781721, map.getBundleExtra("dealer_location").getDouble("lat"), 0);
        assertEquals(-89.650148, map.getBundleExtra("dealer_location").getDouble("lng"), 0);
    }

    @Test
    public void anAddressTheGeocoderDoesNotKnowIsNotCached() throws Exception {
        // An address the geocoding reply has no result for.
        DealerServer.Action real = serveDealer(new JSONObject().put("physicaladdress", "9 Nowhere Lane, Atlantis"));
        try {
            DealerInfo info = openCard();
            boolean[] done = {false};
            // Queues a marker task on AsyncTask's serial executor. Once it has run, every task
            // queued before it has finished, and idle() then delivers their results on the main
            // thread.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
            TestServer.waitFor(() -> done[0]);
            shadowOf(Looper.getMainLooper()).idle();
            // The lookup was made once but nothing was stored, so the map intent carries no
            // dealer_location bundle.
            assertEquals(1, geocodeRequests());
            assertNull(DealershipApplication.getDealerLatitude());
            assertFalse(openMap(info).hasExtra("dealer_location"));
        } finally {
            TestServer.get().action("GetDealerInfo", real);
        }
    }

    /** Geocoding requests for the dealer's address since the test began. */
    static int geocodeRequests() {
        int n = 0;
        // Locks the list so the sublist view is not read while requests are being added to it.
        synchronized (server.received) {
            // The sublist skips earlier tests' requests: with seen 5 and size 8, only the last 3
            // are checked. An address made only of digits, signs, dots and commas, such as
            // "1.5,-2.25", is a coordinate lookup and is not counted.
            for (JSONObject r : server.received.subList(seen, server.received.size()))
                if (r.optString("path").equals("/maps/api/geocode/json") && !r.optString("address").matches("[-0-9.,]+"))
                    n++;
        }
        return n;
    }

    /** Location granted on a device with Google Play services: the map button opens the dealer location. */
    static Intent openMap(DealerInfo info) {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PackageInfo gms = new PackageInfo();
        // Registering a package under this name is what makes the package manager report Play
        // services as installed.
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        return click(info, R.id.dealerLocation);
    }

    @Test
    public void roadsideShowsTheDescriptionAndCalls() throws Exception {
        DealerInfo info = openCard();
        // The roadside button's intent starts DealerRoadside, which shows the seeded description
        // and toll-free number.
        DealerRoadside roadside = Robolectric.buildActivity(DealerRoadside.class, click(info, R.id.roadside)).setup().get();
        assertEquals("24-hour towing, jump starts, flat tyres and lock-outs.", text(roadside, R.id.roadsideDes));
        assertEquals("800-555-0199", text(roadside, R.id.tollFreeNo));

        // No permission result is delivered here; once the permission is granted, the next click
        // dials directly.
        click(roadside, R.id.tollFreeNo);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(roadside).getLastRequestedPermission().requestedPermissions[0]);
        grant(Manifest.permission.CALL_PHONE);
        Intent call = click(roadside, R.id.tollFreeNo);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:800-555-0199", call.getDataString());

        // Here a missing SIM is reported in an alert dialog with the no_sim string, not in the
        // card's toast.
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        assertNull(click(roadside, R.id.tollFreeNo));
        assertEquals(roadside.getString(R.string.no_sim), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
