/*
 * Robolectric tests of the results screen, which splits the inventory into All, New and Used tabs.
 * open builds InventoryListTab from search extras and waits for the inventory request. lastSent
 * reads back what the server received, tabs renders the tab labels, row renders one list row, and
 * list switches tabs before returning a tab's list. open and lastSent are package-visible and also
 * used by the details and search tests. The empty-inventory test swaps the server's
 * GetInventoryAll action and puts the previous one back in a finally block.
 */
package com.inventory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorrarel.R;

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
import org.robolectric.annotation.Config;

import testsupport.EmbeddedTabs;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {EmbeddedTabs.RealTabActivity.class, EmbeddedTabs.RealTabHost.class,
        EmbeddedTabs.RealTabSpec.class, EmbeddedTabs.Children.class})
public class InventoryListTabTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    /** The results screen as the search screen opens it, once its inventory has arrived. */
    static InventoryListTab open(Intent extras) throws Exception {
        // The caller's extras are copied onto an explicit intent, as the search screen would start
        // it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventoryListTab.class).putExtras(extras);
        InventoryListTab tab = Robolectric.buildActivity(InventoryListTab.class, intent).setup().get();
        // The inventory request is answered asynchronously; the tabs and counts exist only after
        // this wait.
        TestServer.waitForLoading();
        return tab;
    }

    /** The last request for this action that the server received. */
    static JSONObject lastSent(String action) {
        JSONObject last = null;
        try {
            // Iterates over an array snapshot of everything the server received. Each match
            // replaces the earlier one, so the latest request for the action wins, and null is
            // returned when none was sent.
            for (JSONObject request : TestServer.get().received.toArray(new JSONObject[0])) {
                last = action.equals(request.optString("webservice")) ? request : last;
            }
        } catch (Exception e) {
            // Wrapping the checked exception as an AssertionError lets lastSent be called without
            // a throws clause, including from lambdas passed to TestServer.waitFor.
            throw new AssertionError(e);
        }
        return last;
    }

    /** The tabs' titles and counts, e.g. "All 5, New 3, Used 2". */
    private static String tabs(InventoryListTab tab) {
        TabWidget widget = tab.getTabWidget();
        StringBuilder tabs = new StringBuilder();
        // Each tab adds its title and count, separated from the previous tab by ", "; a screen
        // with no tabs yields an empty string.
        for (int i = 0; i < widget.getTabCount(); i++) {
            View indicator = widget.getChildTabViewAt(i);
            tabs.append(i == 0 ? "" : ", ").append(((TextView) indicator.findViewById(R.id.text)).getText())
                    .append(' ').append(((TextView) indicator.findViewById(R.id.invValue)).getText());
        }
        return tabs.toString();
    }

    private static String row(ListView list, int position) {
        // getChildAt indexes the rows on screen, so it matches the list position only while the
        // list is scrolled to the top.
        View row = list.getChildAt(position);
        return ((TextView) row.findViewById(R.id.carName)).getText() + " | " + ((TextView) row.findViewById(R.id.carModel)).getText()
                + " | " + ((TextView) row.findViewById(R.id.carPrice)).getText();
    }

    private static ListView list(InventoryListTab tab, String tag) {
        tab.getTabHost().setCurrentTabByTag(tag);
        // Idling for 100 ms lets the tab switch and its list layout run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return (ListView) tab.getLocalActivityManager().getActivity(tag).findViewById(R.id.carList);
    }

    @Test
    public void resultsAreSplitIntoAllNewAndUsedWithAThumbnailPerCar() throws Exception {
        InventoryListTab tab = open(new Intent().putExtra("all", true));
        // A search for everything sends only the action name, with no filter fields.
        assertEquals("{\"webservice\":\"GetInventoryAll\"}", lastSent("GetInventoryAll").toString());
        // Five cars are split into three new and two used, and each tab shows its count.
        assertEquals("All 5, New 3, Used 2", tabs(tab));

        ListView all = list(tab, "All");
        assertEquals(5, all.getCount());
        assertEquals("2024 Ford F-150 | XLT SuperCrew | $48995", row(all, 0));
        ImageView thumbnail = (ImageView) all.getChildAt(0).findViewById(R.id.carImage);
        // The server's 1x1 picture replaces the 48x48 placeholder.
        TestServer.waitFor(() -> {
            Drawable shown = thumbnail.getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 1;
        });

        ListView used = list(tab, "Used");
        assertEquals(2, used.getCount());
        assertEquals("2019 Honda Civic | EX Sedan | $17480", row(used, 0));
        assertEquals("2021 Ford F-150 | Lariat | $39900", row(used, 1));
        InventoryList usedList = (InventoryList) tab.getLocalActivityManager().getActivity("Used");
        // Tapping the second used car starts the details screen with its stock number and the
        // car's whole record as JSON in "data".
        shadowOf(used).performItemClick(1);
        Intent details = shadowOf(usedList).getNextStartedActivityForResult().intent;
        assertEquals(InventoryCarDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("U2002", details.getStringExtra("stockNo"));
        assertEquals("Lariat", new JSONObject(details.getStringExtra("data")).getString("model_type"));
    }

    @Test
    public void filtersAndPriceRangesNarrowTheResults() throws Exception {
        InventoryListTab tab = open(new Intent().putExtra("make", "Ford").putExtra("price", "< $40,000"));
        // Filters left unset are sent as "%". A price of "< $40,000" becomes a minimum of 0 and a
        // maximum of 40000.
        assertEquals("{\"webservice\":\"GetInventoryOtherCategories\",\"cMake\":\"Ford\",\"sModel\":\"%\",\"year\":\"%\","
                + "\"minPrice\":\"0\",\"maxPrice\":\"40000\"}",
                lastSent("GetInventoryOtherCategories").toString());
        assertEquals("All 2, New 1, Used 1", tabs(tab));

        tab = open(new Intent().putExtra("year", "2024").putExtra("price", "> $40,000"));
        JSONObject sent = lastSent("GetInventoryOtherCategories");
        // "> $40,000" becomes a minimum of 40000 and a maximum of 10000000.
        assertEquals("40000 10000000", sent.getString("minPrice") + " " + sent.getString("maxPrice"));
        assertEquals("All 1, New 1, Used 0", tabs(tab));
        assertEquals("2024 Ford F-150 | XLT SuperCrew | $48995", row(list(tab, "All"), 0));
    }

    @Test
    public void anEmptyInventoryShowsNoCarsAndARefusalNoTabs() throws Exception {
        // A single record whose fields all hold the string "null" and that has no pictures. The
        // screen counts it as no car, so every tab shows 0 and the noData view is visible.
        JSONObject none = new JSONObject().put("stock_type", "null").put("stock_number", "null").put("year", "null")
                .put("c_make", "null").put("s_model", "null").put("model_type", "null").put("list", "null")
                .put("imageaddresses", new JSONArray());
        // action returns the action it replaces, which is kept so the finally block can restore it
        // for later tests.
        DealerServer.Action real = TestServer.get().action("GetInventoryAll",
                r -> new JSONObject().put("resultCode", "0").put("inventory", new JSONArray().put(none)));
        try {
            InventoryListTab tab = open(new Intent().putExtra("all", true));
            assertEquals("All 0, New 0, Used 0", tabs(tab));
            assertEquals(0, list(tab, "All").getCount());
            assertEquals(View.VISIBLE, tab.getLocalActivityManager().getActivity("All").findViewById(R.id.noData).getVisibility());

            // A failing result code builds no tabs at all, so tabs returns an empty string.
            TestServer.get().action("GetInventoryAll", r -> DealerServer.result(1, "Inventory unavailable"));
            assertEquals("", tabs(open(new Intent().putExtra("all", true))));
        } finally {
            TestServer.get().action("GetInventoryAll", real);
        }
    }
}
