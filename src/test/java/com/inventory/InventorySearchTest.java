/*
 * Robolectric tests of the search screen, reached as on a device. Setup signs the package, builds
 * and loads the home screen, taps its inventory button and builds InventorySearch from the intent
 * started. pick selects a spinner item by its text and then calls settle. settle idles the main
 * looper and waits for the server, since a selection can trigger a new filter request. Tests check
 * the filter lists, the extras handed to InventoryListTab, the network check, and how result codes
 * unwind the screens back to home. The real-spinner-selection property is set for each test and
 * cleared afterwards.
 */
package com.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.EmbeddedTabs;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
        EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.Children.class})
public class InventorySearchTest {

    private Main main;
    private InventorySearch search;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // The package is signed before the home screen is built, as the details test also does
        // before building Main.
        TestServer.signPackage();
        // A spinner tells its listener only of a changed selection, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        main.findViewById(R.id.inventory).performClick();
        // The search screen is built from the intent the home screen started, so it sees the same
        // extras a device would pass.
        search = Robolectric.buildActivity(InventorySearch.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestServer.waitForLoading();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.waitForCalls();
        // System properties are global to the JVM, so this one is cleared after the server calls
        // finish, keeping it from reaching other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServer.waitForLoading();
    }

    private Spinner spinner(int id) {
        return (Spinner) search.findViewById(id);
    }

    private void pick(int id, String item) throws Exception {
        Spinner spinner = spinner(id);
        // Searches positions in order and selects the first item equal to the text. An item that
        // is not offered fails the test rather than leaving the selection unchanged.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(item)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private String items(int id) {
        StringBuilder items = new StringBuilder();
        // Items are joined with bare commas, with no spaces.
        for (int i = 0; i < spinner(id).getCount(); i++) {
            items.append(i == 0 ? "" : ",").append(spinner(id).getItemAtPosition(i));
        }
        return items.toString();
    }

    private void touch(int id) {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, at (1, 1) inside the spinner, with no matching up event.
        spinner(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void filtersComeFromTheServerAndNarrowWithTheMakeAndModel() throws Exception {
        // Every list starts with "All", and the makes, years and price ranges come from the
        // server.
        assertEquals("All,Ford,Honda", items(R.id.make));
        assertEquals("All,2024,2021,2019", items(R.id.year));
        assertEquals("All,< $10,000,< $20,000,< $30,000,< $40,000,> $40,000", items(R.id.priceRange));

        // Choosing Ford narrows the models to Ford's and the years to those Ford cars have.
        pick(R.id.make, "Ford");
        assertEquals("All,Escape,F-150", items(R.id.model));
        assertEquals("All,2024,2021", items(R.id.year));
        pick(R.id.model, "F-150");
        // Choosing a model asks the server again for years, sending both the make and the model.
        assertEquals("{\"webservice\":\"GetYears\",\"cMake\":\"Ford\",\"sModel\":\"F-150\"}",
                InventoryListTabTest.lastSent("GetYears").toString());
        pick(R.id.year, "2021");
        pick(R.id.priceRange, "< $40,000");

        search.findViewById(R.id.searchBtn).performClick();
        Intent results = shadowOf(search).getNextStartedActivityForResult().intent;
        assertEquals(InventoryListTab.class.getName(), results.getComponent().getClassName());
        Bundle extras = results.getExtras();
        assertEquals("Ford F-150 2021 < $40,000", extras.getString("make") + " " + extras.getString("model") + " "
                + extras.getString("year") + " " + extras.getString("price"));
        // "all" is set only when no filter is chosen, as the clear test shows.
        assertFalse(extras.containsKey("all"));

        // Going back to every make reloads the filters and keeps the year and price.
        touch(R.id.make);
        pick(R.id.make, "All");
        // With every make selected, the model list shrinks to "All" alone and the years widen
        // again.
        assertEquals("All", items(R.id.model));
        assertEquals("All,2024,2021,2019", items(R.id.year));
        search.findViewById(R.id.searchBtn).performClick();
        extras = shadowOf(search).getNextStartedActivityForResult().intent.getExtras();
        // A TreeSet sorts the keys so the string is the same each run. Make and model are left
        // out, while the earlier year and price stay.
        assertEquals("[price, year] 2021", new java.util.TreeSet<String>(extras.keySet()) + " " + extras.getString("year"));
    }

    @Test
    public void clearResetsEveryFilterAndSearchesAll() throws Exception {
        pick(R.id.make, "Honda");
        pick(R.id.year, "2019");
        pick(R.id.priceRange, "> $40,000");
        search.findViewById(R.id.clearBtn).performClick();
        // Clearing reloads the filter lists, so the screen is settled before the selections are
        // read.
        settle();

        assertEquals("All All All All", spinner(R.id.make).getSelectedItem() + " " + spinner(R.id.model).getSelectedItem()
                + " " + spinner(R.id.year).getSelectedItem() + " " + spinner(R.id.priceRange).getSelectedItem());
        assertEquals("All,2024,2021,2019", items(R.id.year));
        search.findViewById(R.id.searchBtn).performClick();
        Bundle extras = shadowOf(search).getNextStartedActivityForResult().intent.getExtras();
        // With every filter on "All", the only extra is "all" set to true.
        assertEquals(1, extras.size());
        assertTrue(extras.getBoolean("all"));
    }

    @Test
    public void touchingTheModelWithoutAMakeAsksForTheMake() throws Exception {
        // The make is still "All" here, so touching the model shows a prompt to choose a make
        // first.
        touch(R.id.model);
        assertEquals(search.getString(R.string.select_make_to_search),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void searchAndClearNeedTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen behave as if it were offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.searchBtn, R.id.clearBtn}) {
            search.findViewById(button).performClick();
            assertEquals(search.getString(R.string.no_internet),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // Each dialog is dismissed before the next button is tried.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        // Neither button starts any activity while offline.
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void homeOnTheCarDetailsUnwindsEveryInventoryScreenToTheHomeScreen() throws Exception {
        // Searching with no filters set opens the results for everything.
        search.findViewById(R.id.searchBtn).performClick();
        Intent resultsIntent = shadowOf(search).getNextStartedActivityForResult().intent;
        InventoryListTab tab = Robolectric.buildActivity(InventoryListTab.class, resultsIntent).setup().get();
        TestServer.waitForLoading();
        InventoryList list = (InventoryList) tab.getLocalActivityManager().getActivity("All");
        shadowOf((ListView) list.findViewById(R.id.carList)).performItemClick(0);
        Intent detailsIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        InventoryCarDetails details = Robolectric.buildActivity(InventoryCarDetails.class, detailsIntent).setup().get();
        TestServer.waitForLoading();

        // Home on the details screen finishes it, and each screen below passes its result code on.
        details.findViewById(R.id.home).performClick();
        assertTrue(details.isFinishing());
        // A tab's activity gets its results through the tab screen, as on a device.
        shadowOf((Activity) tab).receiveResult(detailsIntent, shadowOf(details).getResultCode(), null);
        // The tab screen finishes on the code from the details screen, and the search screen then
        // finishes on the tab screen's code.
        assertTrue(tab.isFinishing());
        shadowOf(search).receiveResult(resultsIntent, shadowOf((Activity) tab).getResultCode(), null);
        assertTrue(search.isFinishing());
        // After the unwind the "search" preference reads false, and the home screen stays open.
        assertFalse(DealershipApplication.getBooleanPreference("search"));
        assertFalse(main.isFinishing());
    }
}
