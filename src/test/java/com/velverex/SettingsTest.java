/*
 * Robolectric tests for the Settings screen. They cover which screen each row opens and when it
 * asks for a profile first. They also cover the push-notification checkbox, which sends the
 * personal profile and stores the choice, and the Twitter checkbox, which signs in through an
 * in-app web page. Rows are driven through click, which returns the intent started for a result.
 * The sign-in flow builds that MyWebView page, steers its web view, then hands the page's result
 * back to Settings with receiveResult. The checkboxes keep their state in the preferences from
 * setUp.
 */
package com.velverex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dorrarel.R;
import com.tools.MyWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
     * Builds a fresh Settings screen, so it reads the current preferences and profile.
     */
    private static Settings open() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    /**
     * Returns null when the click started no activity, as when a dialog is shown instead.
     */
    private static ShadowActivity.IntentForResult click(Settings settings, int row) {
        settings.findViewById(row).performClick();
        return shadowOf(settings).getNextStartedActivityForResult();
    }

    @Test
    public void rowsAskForTheProfileFirstThenOpenTheirScreens() throws Exception {
        Settings settings = open();
        // Without a profile, the row opens nothing and asks for a profile instead.
        assertNull(click(settings, R.id.insurance_info));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.dont_user_profile), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserProfile.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // Accepting opens UserProfile and closes Settings.
        assertTrue(settings.isFinishing());

        Users.signUp();
        settings = open();
        ShadowActivity.IntentForResult started = click(settings, R.id.user_profile);
        assertEquals(UserProfile.class.getName(), started.intent.getComponent().getClassName());
        // UserProfile is started for a result with request code 111.
        assertEquals(111, started.requestCode);
        started = click(settings, R.id.vehicle_profile);
        assertEquals(VehicleProfileForm.class.getName(), started.intent.getComponent().getClassName());
        // Without a stored vehicle, the vehicle row opens the form with direct set to true.
        assertTrue(started.intent.getBooleanExtra("direct", false));
        assertEquals(DriverInfo.class.getName(), click(settings, R.id.driver_info).intent.getComponent().getClassName());
        assertEquals(InsuranceInfo.class.getName(), click(settings, R.id.insurance_info).intent.getComponent().getClassName());
        started = click(settings, R.id.policy);
        assertEquals(MyWebView.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("Privacy Policy", started.intent.getStringExtra("title"));

        Users.addVehicle("Honda", "Civic", "2019", "42000");
        // The screen is not reopened here: the vehicle check happens at click time, so once a
        // vehicle exists the row opens VehicleProfile.
        assertEquals(VehicleProfile.class.getName(), click(settings, R.id.vehicle_profile).intent.getComponent().getClassName());
    }

    @Test
    public void pushCheckboxSendsTheProfileAndStoresTheChoiceForThePushService() throws Exception {
        String userId = Users.signUp();
        Settings settings = open();
        CheckBox box = settings.findViewById(R.id.pushNotiCheck);
        // For a signed-up user, the box starts checked.
        assertTrue(box.isChecked());

        box.performClick();
        // Because the default is 1, the wait ends only once the save writes 0 to push_noti.
        TestServer.waitFor(() -> prefs.getInt("push_noti", 1) == 0);
        JSONObject sent = Users.sent();
        assertEquals("ChangePersonalProfile", sent.getString("webservice"));
        assertEquals(userId, sent.getString("userId"));
        assertEquals("Ann", sent.getString("firstName"));
        // The whole personal profile is sent with the flag false, and the local profile row stores
        // pnflag as 0.
        assertFalse(sent.getBoolean("pushNotifFlag"));
        assertEquals("0", Users.column(Users.row("user_profile"), "pnflag"));
        assertEquals(settings.getString(R.string.push_noti_disable), Users.message());
        // Dismissing the notice with the negative button also closes Settings.
        Users.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());

        settings = open();
        settings.findViewById(R.id.pushNotiCheck).performClick();
        // Checking the box again sends the flag true and writes 1; the default of 0 makes the wait
        // end only on that write.
        TestServer.waitFor(() -> prefs.getInt("push_noti", 0) == 1);
        assertTrue(Users.sent().getBoolean("pushNotifFlag"));
        assertEquals("1", Users.column(Users.row("user_profile"), "pnflag"));
    }

    @Test
    public void pushCheckboxIsRefusedWithoutAProfileAndOffline() throws Exception {
        int before = TestServer.get().received.size();
        Settings settings = open();
        CheckBox box = settings.findViewById(R.id.pushNotiCheck);
        box.performClick();
        // Without a profile, the click is undone and a single dialog asks for a profile.
        assertFalse(box.isChecked());
        assertEquals(settings.getString(R.string.dont_user_profile),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());

        // A user id alone passes the profile check, leaving the network check to refuse the
        // change.
        prefs.edit().putString("user_id", "7").commit();
        settings = open();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager reports no active network, which the screen treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        box = settings.findViewById(R.id.pushNotiCheck);
        box.performClick();
        assertFalse(box.isChecked());
        assertEquals(settings.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Only the no_internet toast was shown, and no request reached the server.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(before, TestServer.get().received.size());
    }

    /** What the sign-in service answers the signed-in user: the callback uri to go back to. */
    private static String signIn(String page) throws Exception {
        // The \A delimiter makes the whole response a single token, so next() returns the entire
        // body.
        try (InputStream in = new URL(page).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Opens the in-app sign-in page that the box started; the page's web view reaches the given
     * address (none: the user leaves with Back), and the page's result goes back to Settings.
     */
    private static void signInPage(Settings settings, String reached) throws Exception {
        ShadowActivity.IntentForResult started = click(settings, R.id.twitterCheck);
        // 1005 is the request code Settings uses for the sign-in page; receiveResult below is
        // matched to this started intent.
        assertEquals(1005, started.requestCode);
        MyWebView page = Robolectric.buildActivity(MyWebView.class, started.intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page loads the test server's authenticate address with a request token.
        assertTrue(url.startsWith(TestServer.url + "/oauth/authenticate?oauth_token="));
        if (reached == null) {
            page.findViewById(R.id.back).performClick();
        } else {
            // An empty reached means the callback is fetched from the service for this page's
            // address. shouldOverrideUrlLoading returning true means the page handled the address
            // itself rather than loading it.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, reached.isEmpty() ? signIn(url) : reached));
        }
        assertTrue(page.isFinishing());
        // Delivers the page's result code and intent to Settings, as the system would for the
        // request started above.
        shadowOf(settings).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    @Test
    public void twitterCheckboxSignsInThroughTheSignInServiceAndOut() throws Exception {
        Settings settings = open();
        CheckBox box = settings.findViewById(R.id.twitterCheck);
        signInPage(settings, "");
        // A completed sign-in sets tw_status to 1 and stores the token from the service, which
        // ends in -at.
        assertEquals(1, prefs.getInt("tw_status", 0));
        assertTrue(prefs.getString("oauth_token", "").endsWith("-at"));
        assertEquals(settings.getString(R.string.tw_login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(box.isChecked());

        // Clicking the checked box signs out: the status returns to 0 and the token is removed.
        box.performClick();
        assertEquals(0, prefs.getInt("tw_status", 1));
        assertFalse(prefs.contains("oauth_token"));
        assertEquals(settings.getString(R.string.tw_logged_out), ShadowToast.getTextOfLatestToast());

        // Leaving the page with Back changes nothing.
        signInPage(settings, null);
        assertFalse(box.isChecked());
        assertEquals(0, prefs.getInt("tw_status", 1));

        // A callback carrying this token is reported as a failed sign-in and leaves the box
        // unchecked.
        signInPage(settings, "dealerapp://twitter?oauth_token=rt0&oauth_verifier=x");
        assertEquals(settings.getString(R.string.tw_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertEquals(0, prefs.getInt("tw_status", 1));
    }
}
