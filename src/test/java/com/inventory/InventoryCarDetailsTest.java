/*
 * Robolectric tests that drive the car details screen against the local test server. Each test
 * opens the full search results and taps a row in a named tab. It then builds the details activity
 * from the intent the list started, and waits for the stock lookup. Only then does it check the
 * text, the collapsible sections, the picture flipper, zoom, both request buttons and calling the
 * seller. Requests the app sent are read back through InventoryListTabTest.lastSent. Tests that
 * need a signed-in user call signIn before the details screen opens, so the stored id and profile
 * row are already there.
 */
package com.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;
import com.velverex.UserProfile;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.EmbeddedTabs;
import testsupport.TestServer;

/**
 * The EmbeddedTabs shadows are needed because the results screen hosts each tab's list as an
 * embedded activity, reached through getLocalActivityManager by the tab's tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
        EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.Children.class})
public class InventoryCarDetailsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @After
    public void awaitCalls() throws Exception {
        // Waits for server calls still in flight, such as the request-info and test-drive posts
        // that finish after the dialog is shown.
        TestServer.waitForCalls();
    }

    /** Taps a car in one tab of the full results and opens its details, once the lookup has answered. */
    private static InventoryCarDetails open(String tab, int position) throws Exception {
        InventoryListTab results = InventoryListTabTest.open(new Intent().putExtra("all", true));
        // The tab is made current before its activity is looked up by the same tag.
        results.getTabHost().setCurrentTabByTag(tab);
        InventoryList list = (InventoryList) results.getLocalActivityManager().getActivity(tab);
        // Clicking a row makes the list start the details screen for a result, and that started
        // intent is what the details activity is built from.
        shadowOf((ListView) list.findViewById(R.id.carList)).performItemClick(position);
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        InventoryCarDetails details = Robolectric.buildActivity(InventoryCarDetails.class, intent).setup().get();
        // The stock lookup is answered asynchronously, so the screen's fields are filled only
        // after this wait.
        TestServer.waitForLoading();
        return details;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void signIn() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the user id synchronously, so it is stored before the details screen reads
        // it.
        app.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE).edit().putString("user_id", "41").commit();
        Bundle profile = new Bundle();
        // Each pair is a profile key and its value; the request-info test expects exactly these
        // values back in the sent request.
        for (String[] field : new String[][]{{"user_id", "41"}, {"fname", "Ana"}, {"lname", "Silva"},
                {"phone", "2175550123"}, {"email", "ana@mail.example"}}) {
            profile.putString(field[0], field[1]);
        }
        DealershipApplication.getDbHelper(app).insertUserProfile(DealershipApplication.getDatabase(app), profile);
    }

    private static String today() {
        Calendar now = Calendar.getInstance();
        // Calendar months are zero-based, hence the plus one; month and day are not zero-padded,
        // so the third month's fifth day begins "3-5-". This must match the date format the screen
        // puts in its requests.
        return (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE) + "-" + now.get(Calendar.YEAR);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void detailsComeFromTheCarAndTheStockLookupWithPicturesAndSections() throws Exception {
        InventoryCarDetails details = open("All", 0);
        assertEquals("N1001", InventoryListTabTest.lastSent("GetInventoryByStockValue").getString("StockNo"));
        // The title joins year, make and model from the tapped car.
        assertEquals("2024 Ford F-150", text(details, R.id.title));
        // The details price carries a thousands separator, while the list row shows the same car
        // as "$48995".
        assertEquals("$48,995", text(details, R.id.price));
        assertEquals("Mileage : 12", text(details, R.id.mileage));
        assertEquals("Stock ID : N1001", text(details, R.id.stockId));
        assertEquals("VIN : 1FTFW1E50PFA00001", text(details, R.id.vin));
        // The five spec fields are read separately and joined with spaces only for a single
        // comparison.
        assertEquals("XLT Black 4WD 3.5L V6 Pickup", text(details, R.id.trim) + " " + text(details, R.id.interior_color) + " "
                + text(details, R.id.drive) + " " + text(details, R.id.enginesize) + " " + text(details, R.id.body));
        assertEquals("Tow package, heated seats", text(details, R.id.details));

        View general = details.findViewById(R.id.general_info);
        // The general section starts collapsed. The arrow opens it and a click on its header
        // closes it again, so both views toggle the same section.
        assertEquals(View.GONE, general.getVisibility());
        details.findViewById(R.id.general_image_down).performClick();
        assertEquals(View.VISIBLE, general.getVisibility());
        details.findViewById(R.id.general_layout).performClick();
        assertEquals(View.GONE, general.getVisibility());
        details.findViewById(R.id.details_layout).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.detail_info).getVisibility());

        ViewFlipper flipper = (ViewFlipper) details.findViewById(R.id.flipper);
        // This car has two pictures, so the flipper holds two children and starts on the first.
        assertEquals(2, flipper.getChildCount());
        View left = details.findViewById(R.id.leftArrow), right = details.findViewById(R.id.rightArrow);
        // Moving to the last picture shows the left arrow and hides the right one; moving back to
        // the first hides the left arrow again.
        right.performClick();
        assertEquals(1, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, right.getVisibility());
        left.performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(View.GONE, left.getVisibility());
    }

    @Test
    public void aCarWithoutDetailsTextOrPicturesHidesThemAndShowsThePlaceholder() throws Exception {
        // Position 1 of the New tab is a car with no details text and no pictures.
        InventoryCarDetails details = open("New", 1);
        assertEquals("2024 Ford Escape", text(details, R.id.title));
        assertEquals(View.GONE, details.findViewById(R.id.details_layout).getVisibility());
        // With no pictures the flipper keeps a single placeholder child, and the right arrow stays
        // hidden.
        assertEquals(1, ((ViewFlipper) details.findViewById(R.id.flipper)).getChildCount());
        assertEquals(View.GONE, details.findViewById(R.id.rightArrow).getVisibility());
    }

    @Test
    public void zoomShowsTheCurrentPictureAndItsHomeUnwindsTheDetails() throws Exception {
        InventoryCarDetails details = open("All", 0);
        // Moving to the second picture first shows that zoom sends the picture currently
        // displayed, not the first one.
        details.findViewById(R.id.rightArrow).performClick();
        details.findViewById(R.id.zoom).performClick();
        Intent zoom = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(TestServer.url + "/inventory/images/car.bmp?v=side", zoom.getStringExtra("image"));

        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, zoom).setup().get();
        assertEquals("2024 Ford F-150", text(viewer, R.id.title));
        viewer.findViewById(R.id.home).performClick();
        // The viewer's home result is fed back to the details screen, which then finishes with
        // RESULT_OK so the screens below it can unwind too.
        shadowOf(details).receiveResult(zoom, shadowOf(viewer).getResultCode(), null);
        assertTrue(details.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
    }

    @Test
    public void requestInfoSendsTheStoredProfileWithTheCar() throws Exception {
        signIn();
        InventoryCarDetails details = open("All", 0);
        details.findViewById(R.id.requestInfo).performClick();
        // The thank-you dialog appears before the request reaches the server, hence the wait on
        // the next line.
        assertEquals(details.getString(R.string.thankyou_requestinfo), latestMessage());
        TestServer.waitFor(() -> InventoryListTabTest.lastSent("SubmitRequestInfo") != null);
        JSONObject sent = InventoryListTabTest.lastSent("SubmitRequestInfo");
        // Car fields come from the tapped car and the date from today(); each one is joined with
        // spaces for a single comparison.
        assertEquals("Ford F-150 N1001 2024 " + today(), sent.getString("cMake") + " " + sent.getString("SModel") + " "
                + sent.getString("stockNo") + " " + sent.getString("year") + " " + sent.getString("date"));
        assertEquals("41 Ana Silva 2175550123 ana@mail.example", sent.getString("userId") + " " + sent.getString("firstName")
                + " " + sent.getString("lastName") + " " + sent.getString("phoneNumber") + " " + sent.getString("email"));
    }

    @Test
    public void aTestDriveFromTheUsedTabSendsTheCarsMakeAndYear() throws Exception {
        signIn();
        // Position 1 of the Used tab is the 2021 F-150 with stock number U2002, as the list test
        // also shows.
        InventoryCarDetails details = open("Used", 1);
        details.findViewById(R.id.scheduleInfo).performClick();
        assertEquals(details.getString(R.string.inventory_thankyou), latestMessage());
        // The action name is checked exactly as the app sends it.
        TestServer.waitFor(() -> InventoryListTabTest.lastSent("SumbitInventoryTestDrive") != null);
        JSONObject sent = InventoryListTabTest.lastSent("SumbitInventoryTestDrive");
        assertEquals("41 U2002 Ford F-150 2021 " + today(), sent.getString("userId") + " " + sent.getString("StockNo") + " "
                + sent.getString("cMake") + " " + sent.getString("SModel") + " " + sent.getString("year") + " " + sent.getString("date"));
    }

    @Test
    public void withoutAProfileTheRequestsOfferToCreateItFirst() throws Exception {
        InventoryCarDetails details = open("All", 0);
        // With no stored profile, either request button shows a dialog offering to create one
        // instead of sending anything.
        details.findViewById(R.id.scheduleInfo).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(details.getString(R.string.dont_user_profile), latestMessage());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());

        details.findViewById(R.id.requestInfo).performClick();
        // The positive button opens the profile screen and tells it, through the "view" extra,
        // that it came from the inventory.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent profile = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals("inventory", profile.getStringExtra("view"));
        // Neither request reaches the server while no profile exists.
        assertNull(InventoryListTabTest.lastSent("SubmitRequestInfo"));
        assertNull(InventoryListTabTest.lastSent("SumbitInventoryTestDrive"));

        // Home on the profile screen closes the details too.
        shadowOf(details).receiveResult(profile, Activity.RESULT_OK, null);
        assertTrue(details.isFinishing());
    }

    @Test
    public void callingTheSellerNeedsASimAndThePermission() throws Exception {
        // The home screen is set up and loaded before the details screen opens, as this test
        // expects the call-seller row to be visible.
        TestServer.signPackage();
        Robolectric.buildActivity(Main.class).setup();
        TestServer.waitForLoading();
        InventoryCarDetails details = open("All", 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.call_seller_view).getVisibility());
        TelephonyManager phone = (TelephonyManager) details.getSystemService(Context.TELEPHONY_SERVICE);

        // With no SIM the click shows the no_sim message and requests nothing.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        details.findViewById(R.id.callSeller).performClick();
        assertEquals(details.getString(R.string.no_sim), latestMessage());

        // A ready SIM without CALL_PHONE granted leads to a permission request; the next started
        // activity is that request, not a call.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        details.findViewById(R.id.callSeller).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        // Only the permission is asked for; no call yet.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(details).getNextStartedActivity().getAction());

        // Once the permission is granted, the same click starts ACTION_CALL with the seller's
        // number as a tel: URI.
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.callSeller).performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:217-555-0100", call.getAction() + " " + call.getData());
    }
}
