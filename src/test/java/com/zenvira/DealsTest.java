/*
 * Robolectric tests for the Specials screens: Deals lists deal categories, DealList lists the
 * deals of one category, and DealInfo shows a single deal and shares it by mail. open builds and
 * sets up an activity, then waits for TestServer loading, so the views hold the server's data
 * before the test reads them. Moves between screens are checked by reading the intent an activity
 * started and sending a result back with receiveResult. Some tests clear the active network
 * through the ConnectivityManager shadow to reach the no_internet message.
 */
package com.zenvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrarel.R;
import com.home.Main;

import java.util.Calendar;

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
public class DealsTest {

    /**
     * The Robolectric application, used to build intents, read strings and reach the connectivity
     * service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signPackage();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /**
     * Waits for server loading after setup, so the screen's text is in place when open returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestServer.waitForLoading();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Rows are direct children of the dealList LinearLayout, so index counts rows from the top,
     * and id picks a text view inside that row.
     */
    private static String row(Activity activity, int index, int id) {
        return ((TextView) ((LinearLayout) activity.findViewById(R.id.dealList)).getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void specialsTileListsTheCategoriesAndClosesWithTheListsHome() throws Exception {
        Main main = open(Main.class, new Intent(app, Main.class));
        main.findViewById(R.id.deals).performClick();
        Deals deals = open(Deals.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Specials", text(deals, R.id.title));
        assertEquals("Service", row(deals, 0, R.id.dealsText));
        assertEquals("New Vehicle", row(deals, 1, R.id.dealsText));
        assertEquals("Parts", row(deals, 2, R.id.dealsText));
        assertEquals("2", row(deals, 0, R.id.dealsValue));

        ((LinearLayout) deals.findViewById(R.id.dealList)).getChildAt(1).performClick();
        // Tapping row 1 starts DealList for a result with the row's name and type 2; the other
        // tests use type 1 for Service and type 3 for Parts.
        ShadowActivity.IntentForResult list = shadowOf(deals).getNextStartedActivityForResult();
        assertEquals(DealList.class.getName(), list.intent.getComponent().getClassName());
        assertEquals("New Vehicle", list.intent.getStringExtra("name"));
        assertEquals(2, list.intent.getIntExtra("type", 0));
        // A cancelled result keeps Deals open, while RESULT_OK finishes it, so an OK from the deal
        // list closes Deals as well.
        shadowOf(deals).receiveResult(list.intent, Activity.RESULT_CANCELED, null);
        assertFalse(deals.isFinishing());
        shadowOf(deals).receiveResult(list.intent, Activity.RESULT_OK, null);
        assertTrue(deals.isFinishing());
    }

    @Test
    public void dealListShowsTheCategorysDealsAndOpensTheTappedOne() throws Exception {
        DealList list = open(DealList.class, new Intent(app, DealList.class).putExtra("name", "Service").putExtra("type", 1));
        assertEquals("Service Deals", text(list, R.id.title));
        // The last recorded request carries categoryId 1, the value of the type extra.
        assertEquals(1, TestServer.get().received.get(TestServer.get().received.size() - 1).getInt("categoryId"));
        assertEquals("oil change special", row(list, 0, R.id.dealsText));
        // 50 characters or more are cut to 40 and " ..."
        assertEquals("Brake pads and rotors: 20% off parts and ...", row(list, 1, R.id.dealsText));

        ((LinearLayout) list.findViewById(R.id.dealList)).getChildAt(0).performClick();
        // Tapping the first deal starts DealInfo with dealId "11" as a string and the list's title
        // as its name.
        ShadowActivity.IntentForResult deal = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(DealInfo.class.getName(), deal.intent.getComponent().getClassName());
        assertEquals("11", deal.intent.getStringExtra("dealId"));
        assertEquals("Service Deals", deal.intent.getStringExtra("name"));
        // As in Deals, an OK result finishes the list too.
        shadowOf(list).receiveResult(deal.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void aDealPushOpensTheDealAndItsMailShareCarriesTheDealAndTheDealer() throws Exception {
        // Main opened with push extras (type "deal", dealId "11", push_home) starts DealInfo for
        // that deal.
        Main main = open(Main.class, new Intent(app, Main.class).putExtra("type", "deal").putExtra("dealId", "11").putExtra("push_home", true));
        DealInfo deal = open(DealInfo.class, shadowOf(main).getNextStartedActivity());
        assertEquals("Oil Change Special", text(deal, R.id.dealTitle));
        assertEquals("Synthetic oil change with a 27-point inspection for $39.95.", text(deal, R.id.dealDes));
        assertEquals("From 2025-01-01", text(deal, R.id.dealFrom));
        assertEquals("To 2030-12-31", text(deal, R.id.dealTo));
        ImageView picture = deal.findViewById(R.id.dealImage);
        // The picture loads after setup, so the test waits until the image view holds a bitmap of
        // width 1, the picture the server serves.
        TestServer.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 1);

        deal.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share", shadowOf(menu).getTitle().toString());
        // Item 0 of the Share menu is mail; it starts a chooser that carries the mail intent as
        // EXTRA_INTENT.
        shadowOf(menu).clickOnItem(0);
        Intent chooser = shadowOf(deal).getNextStartedActivity();
        assertEquals("Send email...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The mail body holds the description and a space, a blank line, the two validity lines, a
        // blank line, the dealer's address, phone and web site, then the picture URL with its
        // space written as %20 and a trailing space.
        assertEquals("Synthetic oil change with a 27-point inspection for $39.95. \n\nValid from : 2025-01-01\nValid to : 2030-12-31\n\n"
                + "Address:1200 Lakeshore Drive, Springfield, IL 62701\nPhone Number:217-555-0100 \nhttps://www.lakeside.example\n"
                + TestServer.url + "/DealerImages/oil%20change.png ", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

        // Home closes the deal, back to the home screen that opened it.
        deal.findViewById(R.id.home).performClick();
        assertTrue(deal.isFinishing());
    }

    @Test
    public void aDealWithoutPictureSharesNoLinkAndAnUnknownOneOrOfflineShowsNothing() throws Exception {
        // Deal 12 has no picture, so its mail text ends right after the "Valid to" line, with no
        // dealer part and no link.
        DealInfo deal = open(DealInfo.class, new Intent(app, DealInfo.class).putExtra("dealId", "12"));
        deal.findViewById(R.id.share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = shadowOf(deal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().endsWith("Valid to : 2030-06-30\n"));

        // An unknown dealId 99 leaves the Specials title and an empty deal title.
        deal = open(DealInfo.class, new Intent(app, DealInfo.class).putExtra("dealId", "99"));
        assertEquals("Specials", text(deal, R.id.title));
        assertEquals("", text(deal, R.id.dealTitle));
        // With no active network, Share shows a no_internet toast instead of the menu.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        deal.findViewById(R.id.share).performClick();
        assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        deal.findViewById(R.id.back).performClick();
        // Back leaves the result code at RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(deal).getResultCode());
    }

    @Test
    public void aNearbyDealShowsTodayAsItsStartAndMailsItsText() throws Exception {
        // A nearby deal is built from its extras (radius, coordinates, end date and message)
        // rather than from a dealId.
        DealInfo deal = open(DealInfo.class, new Intent(app, DealInfo.class).putExtra("radius", "5").putExtra("latits", "39.78")
                .putExtra("longits", "-89.65").putExtra("validTo", "2030-12-31").putExtra("message", "10% off tyres near you"));
        Calendar today = Calendar.getInstance();
        // Calendar months count from 0, hence the +1; the fields are not padded, so day 5 of month
        // index 2 gives "5-3-" and then the year.
        String from = today.get(Calendar.DAY_OF_MONTH) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.YEAR);
        // Unlike a deal from the server, this label keeps the "Valid from : " prefix that the mail
        // text uses.
        assertEquals("Valid from : " + from, text(deal, R.id.dealFrom));
        deal.findViewById(R.id.share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent mail = shadowOf(deal).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith(
                "10% off tyres near you \n\nValid from : " + from + "\nValid to : 2030-12-31\n"));
    }

    @Test
    public void anUnknownCategoryListsNothingAndOfflineADealSaysSo() throws Exception {
        // The server has no deals for type 9, so the list has no rows.
        DealList list = open(DealList.class, new Intent(app, DealList.class).putExtra("name", "Gone").putExtra("type", 9));
        assertEquals(0, ((LinearLayout) list.findViewById(R.id.dealList)).getChildCount());

        list = open(DealList.class, new Intent(app, DealList.class).putExtra("name", "Parts").putExtra("type", 3));
        // Offline only after the list has loaded; tapping a row then shows a no_internet alert and
        // starts no activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((LinearLayout) list.findViewById(R.id.dealList)).getChildAt(0).performClick();
        assertEquals(app.getString(R.string.no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
