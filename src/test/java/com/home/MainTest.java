/*
 * Robolectric tests of the launcher and home screen against the test server, run with the package
 * signed and the app's shared preferences at hand. They follow Splash to Main with permissions
 * denied and with all granted, and check the home tile labels, the first-start notification prompt
 * with its stored answer, and the dealer information download. Other tests walk the tiles through
 * their checks: Information offers a sync while nothing is stored, the profile tiles ask for a
 * user profile and then a vehicle profile, and the network tiles report no internet once the
 * connectivity shadow has no active network.
 */
package com.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import app.data.DealerDatabaseHelper;

import com.dorrarel.R;
import com.nornerex.DealerInfo;
import com.payment.PaymentActivity;
import com.valdanor.ReferralActivity;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;

import dealer.server.DealerServer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signPackage();
        // Same preferences file that VehicleProfileForm reads user_id from, so tests can set and
        // check values directly.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    private Main startMain() throws Exception {
        // setup() takes the activity through create, start and resume before the loading wait.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        return main;
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensMainAfterThePermissionAnswerAndTheDelay() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With permissions not yet granted, Splash first starts the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        String[] asked = {Manifest.permission.CAMERA};
        // The answer denies only the camera; Main must open anyway after the splash delay, which
        // three seconds of idling covers.
        splash.onRequestPermissionsResult(2909, asked, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherWithEveryPermissionGrantedStillOpensMain() {
        // With every permission granted up front, the first started activity is Main, so no
        // permission request was started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Main.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShowsItsTilesAndTheCustomizeButton() throws Exception {
        Main main = startMain();
        assertEquals("Customize", text(main, R.id.customize));
        assertEquals("Service", text(main, R.id.serviceText));
        assertEquals("Specials", text(main, R.id.dealsText));
        assertEquals("Information", text(main, R.id.infoText));
        assertEquals("News", text(main, R.id.newsText));
        assertEquals("Tools", text(main, R.id.toolsText));
        assertEquals("Inventory", text(main, R.id.inventoryText));
        assertEquals("Credit", text(main, R.id.creditTxt));
        assertEquals("Referral", text(main, R.id.refferal_text));
        assertNotNull(main.findViewById(R.id.payment_view));
    }

    @Test
    public void extrasWithoutAPushTypeOpenOnlyTheHomeScreen() throws Exception {
        // A dealId extra alone, with no push type, must not route anywhere: the home screen shows
        // and nothing is started.
        Main main = Robolectric.buildActivity(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("dealId", "17")).setup().get();
        TestServer.waitForLoading();
        assertEquals("Service", text(main, R.id.serviceText));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void firstStartAsksOnceForNotificationsAndDownloadsTheDealerInformation() throws Exception {
        Main main = startMain();
        // The first start shows the notification prompt; OK closes it, stores 1 for push_noti and
        // opens UserProfile.
        Dialog dialog = TestServer.dialogWith(R.id.btn_ok);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, prefs.getInt("push_noti", -1));
        assertEquals(UserProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The stored service number shows that the dealer information was downloaded at first
        // start.
        assertEquals("217-555-0142", DealerDatabaseHelper.getDealerSetting("service_no"));

        // A second Main finds the answer stored and shows no prompt.
        Robolectric.buildActivity(Main.class).setup();
        assertNull(TestServer.dialogWith(R.id.btn_ok));
    }

    @Test
    public void dontAllowStoresTheOptOutWhereThePushServiceReadsIt() throws Exception {
        startMain();
        TestServer.dialogWith(R.id.btn_dont_allow).findViewById(R.id.btn_dont_allow).performClick();
        // Don't allow stores 0, which the -1 default keeps apart from a prompt that was never
        // answered.
        assertEquals(0, prefs.getInt("push_noti", -1));
    }

    @Test
    public void informationTileAsksToSyncWhenNothingIsStored() throws Exception {
        // While GetDealerInfo is refused nothing gets stored, so the tile asks to sync, and
        // declining shows the no-data message.
        DealerServer.Action real = TestServer.get().action("GetDealerInfo", r -> new JSONObject().put("resultCode", "1"));
        Main main;
        try {
            main = startMain();
            main.findViewById(R.id.information).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.data_sync_now), shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // Idling runs the work the button posted before the next dialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(main.getString(R.string.no_data_error),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            TestServer.get().action("GetDealerInfo", real);
        }
        // With the real action back, accepting the sync downloads the data, and the same tile then
        // opens DealerInfo.
        main.findViewById(R.id.information).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitForLoading();

        main.findViewById(R.id.information).performClick();
        assertEquals(DealerInfo.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileTilesAskToCreateTheProfileFirst() throws Exception {
        Main main = startMain();
        // Without user_id each of these tiles asks for a user profile first, and the negative
        // button only closes the prompt.
        for (int tile : new int[]{R.id.refferal_view, R.id.payment_view, R.id.mainservice}) {
            main.findViewById(tile).performClick();
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.dont_user_profile), shadowOf(ask).getMessage().toString());
            ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(ask.isShowing());
        }
        main.findViewById(R.id.mainservice).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserProfile.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // commit writes synchronously, so the next click sees the user id; with a user but no
        // stored vehicle, the service tile asks for a vehicle profile instead.
        prefs.edit().putString("user_id", "7").commit();
        main.findViewById(R.id.mainservice).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.dont_vehicle_profile), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VehicleProfileForm.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once a user id is stored, referral and payment open directly without a prompt.
        main.findViewById(R.id.refferal_view).performClick();
        assertEquals(ReferralActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.payment_view).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkTilesSayThereIsNoInternetOffline() throws Exception {
        Main main = startMain();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network is what puts the screen offline for the clicks below.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int tile : new int[]{R.id.deals, R.id.inventory, R.id.news_updates}) {
            main.findViewById(tile).performClick();
            assertEquals(main.getString(R.string.no_internet),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        main.findViewById(R.id.creditview).performClick();
        // The credit tile reports the same text as a toast instead of a dialog.
        assertEquals(main.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
