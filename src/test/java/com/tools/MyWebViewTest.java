/*
 * Checks the in-app web page screen as opened from the tools list, the home screen and a range of
 * "from" extras: which URL it loads, which title and header it shows, which of back and home it
 * offers, and what result it returns. Each test builds MyWebView from an Intent, either the one
 * the launching screen started or one made here, and reads the WebView's state through its
 * Robolectric shadow.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrarel.R;
import com.home.Main;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    private static MyWebView open(Intent intent) {
        return Robolectric.buildActivity(MyWebView.class, intent).setup().get();
    }

    private static WebView web(MyWebView page) {
        return (WebView) page.findViewById(R.id.webview);
    }

    private static int header(MyWebView page) {
        // The resource id the header background was created from, which tells one header drawable
        // from another.
        return shadowOf(page.findViewById(R.id.mainheader).getBackground()).getCreatedFromResId();
    }

    private static String title(MyWebView page) {
        return ((TextView) page.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void fuelPricePageLoadsAndBackWalksThePageHistory() {
        Tools tools = Robolectric.buildActivity(Tools.class).setup().get();
        tools.findViewById(R.id.gasbuddy).performClick();
        MyWebView page = open(shadowOf(tools).getNextStartedActivity());
        assertEquals(tools.getString(R.string.gasbuddy), title(page));
        assertEquals(R.drawable.top_bg, header(page));
        WebView web = web(page);
        assertEquals(tools.getString(R.string.gasbuddy_website), shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // Already showing once setup returns, before any page callback has run.
        assertTrue(page.loadingDialog.isShowing());

        // The shadow keeps no page history of its own: the engine's part is played here.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        String link = "https://www.gasbuddy.com/station/42";
        // True means the screen handles the link itself and loads it into the same WebView, as the
        // next check confirms.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(link);
        // Five seconds of main-thread time pass, after which the loading dialog must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(page.loadingDialog.isShowing());
        // With two history entries the first back press steps back one page and keeps the screen;
        // the second finishes it with a cancelled result.
        page.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void creditApplicationFromHomeHidesBackAndHomeReturnsOk() throws Exception {
        TestServer.signPackage();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        main.findViewById(R.id.creditview).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyWebView page = open(intent);
        assertEquals(main.getString(R.string.credit_points), title(page));
        assertEquals(R.drawable.top_bg_credit, header(page));
        // Opened from home the page hides back, so home is the way out and it returns RESULT_OK.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.back).getVisibility());
        assertEquals(intent.getStringExtra("website"), shadowOf(web(page)).getLastLoadedUrl());
        page.findViewById(R.id.home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void headerFollowsWhereThePageWasOpenedFrom() {
        // Parallel arrays: an unknown source such as "elsewhere" gets the same settings header as
        // "tools".
        String[] from = {"tools", "info", "service", "parking_marker", "qrscanner", "rewardpoints", "elsewhere"};
        int[] headers = {R.drawable.settings_top_bg, R.drawable.top_bg_info, R.drawable.top_bg_service,
                R.drawable.top_bg_parking, R.drawable.top_qr, R.drawable.top_bg_rewardpoints, R.drawable.settings_top_bg};
        for (int i = 0; i < from.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class)
                    .putExtra("from", from[i]).putExtra("website", "https://dealer.example/privacy");
            MyWebView page = open(intent);
            // The source name is the failure message, so a wrong pairing names its row.
            assertEquals(from[i], headers[i], header(page));
            assertEquals(page.getString(R.string.website), title(page));
            // Only the reward points source hides home; back is shown for all seven.
            assertEquals(from[i].equals("rewardpoints") ? View.INVISIBLE : View.VISIBLE, page.findViewById(R.id.home).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.back).getVisibility());
        }
    }
}
