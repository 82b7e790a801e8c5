/*
 * Robolectric tests of the news screens, run against the server returned by TestServer.get(). Each
 * test starts the home screen or a news activity, waits for its loading, then checks the list
 * rows, the empty-state view and what the home button does. The After hook waits for outstanding
 * server calls so one test's replies do not reach the next. action() swaps a handler on the server
 * and returns the previous one. A test that changes a handler restores it in a finally block,
 * because the change stays on the server until it is put back.
 */
package com.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.home.Main;

import dealer.server.DealerServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signPackage();
    }

    @After
    public void awaitCalls() throws Exception {
        // Waits for requests still in flight so that a late reply cannot change the next test's
        // activities.
        TestServer.waitForCalls();
    }

    /** Starts the home screen (it downloads the dealer information) and taps the News tile. */
    private static Intent newsTile() throws Exception {
        // setup() runs create, start and resume, and the home screen downloads the dealer
        // information there. waitForLoading lets that finish before the tile is clicked, because
        // the tile opens NewsFeed or NewsTabController depending on the downloaded social URLs.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        main.findViewById(R.id.news_updates).performClick();
        // Nothing is actually launched; the caller builds the target activity from this intent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        // Builds and resumes the screen, then waits for the request it issues on start, so its
        // views already hold the server's reply when it is returned.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestServer.waitForLoading();
        return activity;
    }

    /** The texts of one news row: headline, text and date (older than a week, so shown as a date). */
    private static String row(Activity activity, int index) {
        ListView list = activity.findViewById(R.id.newsFeedList);
        // Asks the adapter for a fresh row view (null convertView) rather than reading list
        // children, since the list is never laid out in this test.
        View row = list.getAdapter().getView(index, null, list);
        // Joining the three texts with '|' lets one assertEquals check the whole row.
        return ((TextView) row.findViewById(R.id.title)).getText() + "|" + ((TextView) row.findViewById(R.id.description)).getText()
                + "|" + ((TextView) row.findViewById(R.id.time)).getText();
    }

    @Test
    public void newsTileWithoutSocialLinksListsTheNewsAndHomeReturns() throws Exception {
        // With the default dealer data, which has no social URLs, the tile opens the plain
        // NewsFeed activity.
        NewsFeed feed = open(NewsFeed.class, newsTile());
        assertEquals("News", ((TextView) feed.findViewById(R.id.title)).getText().toString());
        // The default GetNews reply holds two items; the row with the later date comes first, and
        // the tab test reads the other one at index 1.
        assertEquals(2, ((ListView) feed.findViewById(R.id.newsFeedList)).getAdapter().getCount());
        assertEquals("Service lane open on Sundays|From next month our service lane opens Sundays 10 AM to 4 PM.|May 2, 2025", row(feed, 0));
        assertEquals(View.GONE, feed.findViewById(R.id.noData).getVisibility());

        // Opened from the tile, home finishes with RESULT_OK and sets the "search" preference,
        // unlike the push launch below, which starts a new home screen.
        feed.findViewById(R.id.home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(feed).getResultCode());
        assertTrue(feed.isFinishing());
        assertTrue(DealershipApplication.getBooleanPreference("search"));
    }

    @Test
    public void theNewsOpenedFromAPushGoesHomeToANewHomeScreen() throws Exception {
        // These extras are what a push launch supplies; push_home makes the home button start Main
        // as well as finishing.
        NewsFeed feed = open(NewsFeed.class, new Intent().putExtra("header", true).putExtra("push_home", true));
        feed.findViewById(R.id.home).performClick();
        assertEquals(Main.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feed.isFinishing());
    }

    @Test
    public void noNewsShowsTheEmptyTextAndARefusalShowsNothing() throws Exception {
        DealerServer server = TestServer.get();
        // Keeps the replaced handler for the finally block. An empty news array with resultCode
        // "0" must show the noData view.
        DealerServer.Action real = server.action("GetNews", r -> new JSONObject().put("resultCode", "0").put("news", "[]"));
        try {
            NewsFeed feed = open(NewsFeed.class, new Intent().putExtra("header", true));
            assertEquals(View.VISIBLE, feed.findViewById(R.id.noData).getVisibility());
            // A non-zero result code is handled apart from an empty list: the list stays empty and
            // noData stays hidden.
            server.action("GetNews", r -> DealerServer.result(1, "Unknown dealer"));
            feed = open(NewsFeed.class, new Intent().putExtra("header", true));
            assertEquals(0, ((ListView) feed.findViewById(R.id.newsFeedList)).getAdapter().getCount());
            assertEquals(View.GONE, feed.findViewById(R.id.noData).getVisibility());
        } finally {
            server.action("GetNews", real);
        }
    }

    @Test
    public void newsTileWithSocialLinksShowsTheNewsTabAndTheDealersPages() throws Exception {
        DealerServer server = TestServer.get();
        // The one-element array lets the lambda call the handler it replaces, which is only known
        // once action() has returned. The wrapper adds both social URLs to the first getinfo entry
        // of the original reply.
        DealerServer.Action[] real = new DealerServer.Action[1];
        real[0] = server.action("GetDealerInfo", r -> {
            JSONObject reply = (JSONObject) real[0].handle(r);
            reply.getJSONArray("getinfo").getJSONObject(0).put("fburl", "https://facebook.example/lakeside").put("twiturl", "https://twitter.example/lakeside");
            return reply;
        });
        Intent tabs;
        try {
            // Only the home screen's download needs the altered reply, so the original is restored
            // as soon as the tile is clicked, even if that throws.
            tabs = newsTile();
        } finally {
            server.action("GetDealerInfo", real[0]);
        }
        // With social URLs present, the tile opens the tabbed screen instead of NewsFeed.
        assertEquals(NewsTabController.class.getName(), tabs.getComponent().getClassName());
        NewsTabController news = open(NewsTabController.class, tabs);
        assertEquals("Spring car wash event|Free car wash with every service visit this Saturday.|Apr 20, 2025", row(news, 1));

        FragmentTabHost host = news.findViewById(android.R.id.tabhost);
        // Switching tabs posts work to the main looper, and idle() runs it so the tab's fragment
        // exists and its WebView has loaded before the asserts.
        host.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Tabs 1 and 2 each write their own name into the shared title view and load their URL
        // into feedWebView.
        assertEquals("Facebook", ((TextView) news.findViewById(R.id.title)).getText().toString());
        assertEquals("https://facebook.example/lakeside", shadowOf((WebView) news.findViewById(R.id.feedWebView)).getLastLoadedUrl());
        host.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Twitter", ((TextView) news.findViewById(R.id.title)).getText().toString());
        assertEquals("https://twitter.example/lakeside", shadowOf((WebView) news.findViewById(R.id.feedWebView)).getLastLoadedUrl());

        news.findViewById(R.id.home).performClick();
        assertTrue(news.isFinishing());
    }
}
