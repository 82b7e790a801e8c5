/*
 * Tests the rewards flow: RewardForm logs in against the test server, PointView shows the member
 * card, TransactionHistory lists past transactions and RewardDetails shows one of them. Logins go
 * through the login helper, which builds a fresh form, types the credentials, submits and waits
 * for the server. Most tests then build the next activity from the intent the previous one
 * started. The shared preferences file is read directly to check what the login stores, including
 * that the remembered password never appears there as plain text.
 */
package com.velnelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrarel.R;
import com.home.Main;
import com.payment.SecretPrefs;

import device.AndroidKeystoreStandIn;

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
public class RewardsTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        AndroidKeystoreStandIn.install();
        // The same preferences file the screens read; tests check and change its uid, remember and
        // password entries.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.ourisamnchevy", 0);
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RewardForm login(String username, String password) throws Exception {
        // A new form each time, so no field text carries over from an earlier attempt; the
        // failed-attempt count is checked in a test that reuses one form.
        RewardForm form = Robolectric.buildActivity(RewardForm.class).setup().get();
        ((EditText) form.findViewById(R.id.username)).setText(username);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        form.findViewById(R.id.submit).performClick();
        // Waits for the server's answer before the caller inspects toasts or the started activity.
        TestServer.waitForLoading();
        return form;
    }

    /** The rewards login as the form stores it, the way PointView finds it. */
    private PointView pointsOf(String username, String password) throws Exception {
        Intent next = shadowOf(login(username, password)).getNextStartedActivity();
        return Robolectric.buildActivity(PointView.class, next).setup().get();
    }

    /**
     * After login the form finishes and starts PointView, which shows the fields from the server's
     * answer. A second tap on the home tile goes straight to PointView instead of the login, and
     * that card hides its back button.
     */
    @Test
    public void rewardsTileOpensTheLoginWhichShowsThePointsCard() throws Exception {
        TestServer.signPackage();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        TestServer.waitForLoading();
        main.findViewById(R.id.rewards_view).performClick();
        assertEquals(RewardForm.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        RewardForm form = login("alex.rivera@example.com", "Lakeside1");
        JSONObject sent = TestServer.get().received.get(TestServer.get().received.size() - 1);
        // The request names the points endpoint and carries the dealership id field.
        assertEquals("/RewardPoints/RewardPoints.aspx", sent.getString("path"));
        assertEquals("63", sent.getString("DealershipID"));
        assertTrue(form.isFinishing());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(PointView.class.getName(), next.getComponent().getClassName());
        PointView card = Robolectric.buildActivity(PointView.class, next).setup().get();
        assertEquals("Alex", text(card, R.id.firstname));
        assertEquals("Rivera", text(card, R.id.lastname));
        assertEquals("MEMBER # : 100245", text(card, R.id.member));
        assertEquals("Member Since March 2019", text(card, R.id.membersince));
        assertEquals("12,450", text(card, R.id.balance).trim());
        assertEquals("7F3A9C21", text(card, R.id.uid));

        main.findViewById(R.id.rewards_view).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        assertEquals(PointView.class.getName(), again.getComponent().getClassName());
        PointView fromMain = Robolectric.buildActivity(PointView.class, again).setup().get();
        assertEquals(View.GONE, fromMain.findViewById(R.id.back).getVisibility());
    }

    /**
     * A member number works as a user name too. The history request carries the UID returned at
     * login. The list has two rows, and clicking the first opens its details with the same points
     * and date, where the description is a title and text separated by a blank line.
     */
    @Test
    public void historyListsTheTransactionsAndARowOpensItsDetails() throws Exception {
        PointView card = pointsOf("100245", "Lakeside1");
        card.findViewById(R.id.viewhistory).performClick();
        TestServer.waitForLoading();
        JSONObject sent = TestServer.get().received.get(TestServer.get().received.size() - 1);
        assertEquals("/RecentTransactions/RecentTransactions.aspx", sent.getString("path"));
        assertEquals("7F3A9C21", sent.getString("UID"));
        Intent next = shadowOf(card).getNextStartedActivity();
        TransactionHistory history = Robolectric.buildActivity(TransactionHistory.class, next).setup().get();
        ListView list = history.findViewById(R.id.transactionList);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("02-Nov-2026", ((TextView) row.findViewById(R.id.transdate)).getText().toString());
        assertEquals("1,200 Points", ((TextView) row.findViewById(R.id.ponitsearned)).getText().toString());
        assertEquals("18-Sep-2026", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.transdate)).getText().toString());

        list.performItemClick(row, 0, 0);
        RewardDetails details = Robolectric.buildActivity(RewardDetails.class, shadowOf(history).getNextStartedActivity()).setup().get();
        assertEquals("1,200 Points", text(details, R.id.ponitsearned));
        assertEquals("02-Nov-2026", text(details, R.id.transdate));
        assertEquals("Service visit\n\nOil change and tire rotation", text(details, R.id.descriptionn).trim());

        history.findViewById(R.id.home).performClick();
        // The history's result is handed back by hand; the card finishing shows that the code set
        // by home tells it to close.
        shadowOf(card).receiveResult(next, shadowOf(history).getResultCode(), null);
        assertTrue(card.isFinishing());
    }

    /**
     * For this account the history request ends in an error dialog. After the stored password
     * entry is replaced with a different sealed value, the next request also ends with a dialog
     * showing and starts nothing.
     */
    @Test
    public void emptyOrRefusedHistorySaysSo() throws Exception {
        PointView card = pointsOf("kim.ng@example.com", "Lakeside2");
        card.findViewById(R.id.viewhistory).performClick();
        TestServer.waitForLoading();
        assertEquals(card.getString(R.string.could_notget_thistory), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        prefs.edit().putString("password", SecretPrefs.seal("changed")).commit();
        card.findViewById(R.id.viewhistory).performClick();
        TestServer.waitForLoading();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    /**
     * ShadowToast counts every toast in the test: three validation toasts, then one per wrong
     * password, so the second failure makes five. The third failure shows the
     * login_attempts_failed dialog, starts nothing and stores no uid.
     */
    @Test
    public void loginChecksTheFieldsAndCountsFailedAttempts() throws Exception {
        login("", "x");
        assertEquals("Please enter the user name", ShadowToast.getTextOfLatestToast());
        login("alex", "x");
        assertEquals("Please enter a valid email address or member number", ShadowToast.getTextOfLatestToast());
        login("100245", "");
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());

        RewardForm form = login("alex.rivera@example.com", "wrong");
        assertEquals("Please enter the correct user name and password", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.submit).performClick();
        TestServer.waitForLoading();
        assertEquals(5, ShadowToast.shownToastCount());
        form.findViewById(R.id.submit).performClick();
        TestServer.waitForLoading();
        assertEquals(form.getString(R.string.login_attempts_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(prefs.contains("uid"));
    }

    /**
     * Checking remember with empty fields is undone, so the box stays unchecked; with both fields
     * filled the flag is stored. After a login a new form comes up with both fields filled and the
     * box checked, yet no preference value holds the password as plain text. Logout removes uid,
     * shows a toast and returns to the login.
     */
    @Test
    public void rememberMeRefillsTheLoginAndLogoutEndsTheSession() throws Exception {
        RewardForm form = Robolectric.buildActivity(RewardForm.class).setup().get();
        CheckBox remember = form.findViewById(R.id.checkSave);
        remember.performClick();
        assertFalse(remember.isChecked());
        ((EditText) form.findViewById(R.id.username)).setText("kim.ng@example.com");
        ((EditText) form.findViewById(R.id.password)).setText("Lakeside2");
        remember.performClick();
        assertTrue(prefs.getBoolean("remember", false));

        // pointsOf builds its own form and logs in, so the refilled form below is a third instance
        // that must read the remembered values back.
        PointView card = pointsOf("kim.ng@example.com", "Lakeside2");
        RewardForm refilled = Robolectric.buildActivity(RewardForm.class).setup().get();
        assertEquals("kim.ng@example.com", ((EditText) refilled.findViewById(R.id.username)).getText().toString());
        assertEquals("Lakeside2", ((EditText) refilled.findViewById(R.id.password)).getText().toString());
        assertFalse(prefs.getAll().toString().contains("Lakeside2"));
        assertTrue(((CheckBox) refilled.findViewById(R.id.checkSave)).isChecked());

        card.findViewById(R.id.logout).performClick();
        assertFalse(prefs.contains("uid"));
        assertEquals(card.getString(R.string.logged_out_succesfully), ShadowToast.getTextOfLatestToast());
        assertEquals(RewardForm.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }
}
