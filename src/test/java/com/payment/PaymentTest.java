/*
 * Exercises the payment screens against the shared TestServer. Covered are the list loaded for the
 * stored user id, the details screen read from the local PaymentStore or fetched when opened from
 * a notification, and the card form. The card form's web page receives the card through a
 * javascript: URL and answers through the PaymentFunction bridge. Every test starts as user 1000,
 * and the details and card tests call openList first so the server's three payments are stored
 * locally before the screens that read them open. Pending server calls are awaited after each
 * test.
 */
package com.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import device.AndroidKeystoreStandIn;

import java.util.Calendar;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        AndroidKeystoreStandIn.install();
        app = RuntimeEnvironment.getApplication();
        // User 1000 is the id the server answers with three payments. card() passes the same id as
        // payment_user_id.
        app.getSharedPreferences("com.ourisamnchevy", 0).edit().putString("user_id", "1000").commit();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int badge(View row) {
        // Reads the colour of the status view's GradientDrawable background, so a wrong badge
        // colour fails even when the label text is right.
        return ((GradientDrawable) row.findViewById(R.id.payment_status).getBackground()).getColor().getDefaultColor();
    }

    private static String message() {
        // Text of the most recent alert dialog. This throws if no alert has been shown, which
        // fails the calling test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private PaymentActivity openList() throws Exception {
        PaymentActivity list = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // Blocks until the list request has been answered, so the adapter is filled when the
        // caller reads it.
        TestServer.waitForLoading();
        return list;
    }

    private void offline() {
        // A null active network makes the app's connectivity check report offline for the rest of
        // the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The card screen for payment 103, as its row's Pay button opens it. */
    private static Intent card() {
        // These are the same extras the pending row's Pay button sends, as the first test asserts,
        // so the card screen can open without going through the list.
        return new Intent(RuntimeEnvironment.getApplication(), PaymentWebviewActivity.class).putExtra("payment_id", 103)
                .putExtra("payment_amount", "$245.10").putExtra("payment_ref_number", "INV-5630").putExtra("payment_user_id", 1000);
    }

    @Test
    public void listShowsTheUsersPaymentsNewestFirstAndOpensThem() throws Exception {
        PaymentActivity activity = openList();
        // The list request is the most recent one the server recorded when loading ends.
        JSONObject sent = TestServer.get().received.get(TestServer.get().received.size() - 1);
        assertEquals("getPaymentList", sent.getString("webservice"));
        assertEquals("1000", sent.getString("userId"));
        ListView list = activity.findViewById(R.id.paymnetlist);
        assertEquals(3, list.getAdapter().getCount());
        // Rows are built straight from the adapter, newest first: index 0 is pending payment 103,
        // index 1 the failed 102, and index 2 the paid 101.
        View pending = list.getAdapter().getView(0, null, list);
        assertEquals("20-Nov-2026", text(pending, R.id.payment_date));
        assertEquals("$245.10", text(pending, R.id.payment_amount));
        // A pending row shows its Pay button and hides the status badge. The failed and paid rows
        // do the reverse.
        assertEquals(View.VISIBLE, pending.findViewById(R.id.make_payment).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.payment_status).getVisibility());
        View failed = list.getAdapter().getView(1, null, list);
        assertEquals("Failed", text(failed, R.id.payment_status));
        assertEquals(View.GONE, failed.findViewById(R.id.make_payment).getVisibility());
        View paid = list.getAdapter().getView(2, null, list);
        assertEquals("Paid", text(paid, R.id.payment_status));
        assertEquals(app.getColor(R.color.payment_failure), badge(failed));
        assertEquals(app.getColor(R.color.payment_paid), badge(paid));

        // A row click opens the details by id: position 1 is the failed row, so payment_id 102 is
        // passed.
        list.performItemClick(null, 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransactionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(102, details.getIntExtra("payment_id", 0));

        pending.findViewById(R.id.make_payment).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentWebviewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(103, pay.getIntExtra("payment_id", 0));
        assertEquals("$245.10", pay.getStringExtra("payment_amount"));
        assertEquals("INV-5630", pay.getStringExtra("payment_ref_number"));
        assertEquals(1000, pay.getIntExtra("payment_user_id", 0));
    }

    @Test
    public void storedPaymentsShowWhenTheServerHasNoneRefusesOrIsOffline() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("com.ourisamnchevy", 0);
        prefs.edit().putString("user_id", "2000").commit();
        // The order matters. User 2000 gets no payments, so the empty view shows. User 1000's load
        // then fills the store. The refused load for an empty id and the offline load both fall
        // back to those three stored rows.
        assertEquals(View.VISIBLE, openList().findViewById(R.id.empty).getVisibility());
        prefs.edit().putString("user_id", "1000").commit();
        openList();
        prefs.edit().putString("user_id", "").commit();
        PaymentActivity refused = openList();
        assertEquals(3, ((ListView) refused.findViewById(R.id.paymnetlist)).getAdapter().getCount());
        offline();
        PaymentActivity stored = openList();
        assertEquals(3, ((ListView) stored.findViewById(R.id.paymnetlist)).getAdapter().getCount());
        assertEquals(View.GONE, stored.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void detailsShowTheStoredPaymentAndPayNowOpensTheCardScreen() throws Exception {
        // openList stores the payments that TransactionDetailsActivity looks up by payment_id.
        // Without this call the lookups below would find nothing.
        openList();
        Intent open = new Intent(app, TransactionDetailsActivity.class).putExtra("payment_id", 101);
        Activity paid = Robolectric.buildActivity(TransactionDetailsActivity.class, open).setup().get();
        assertEquals("Service invoice 5521", text(paid.getWindow().getDecorView(), R.id.payment_title));
        assertEquals("Paid", text(paid.getWindow().getDecorView(), R.id.payment_status));
        assertEquals("CN-40017", text(paid.getWindow().getDecorView(), R.id.transaction_number));
        assertEquals(View.GONE, paid.findViewById(R.id.make_payment).getVisibility());

        // The same intent is reused, with payment_id overwritten from 101 to 103.
        Activity pending = Robolectric.buildActivity(TransactionDetailsActivity.class, open.putExtra("payment_id", 103)).setup().get();
        assertEquals("Front brake pads and rotors", text(pending.getWindow().getDecorView(), R.id.description));
        assertEquals("$245.10", text(pending.getWindow().getDecorView(), R.id.total_amount));
        // A pending payment has no transaction yet, so that section is hidden. Pay then opens the
        // card screen and finishes the details screen.
        assertEquals(View.GONE, pending.findViewById(R.id.transaction_layout).getVisibility());
        pending.findViewById(R.id.make_payment).performClick();
        Intent pay = shadowOf(pending).getNextStartedActivity();
        assertEquals(PaymentWebviewActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("INV-5630", pay.getStringExtra("payment_ref_number"));
        assertTrue(pending.isFinishing());
    }

    @Test
    public void detailsOpenedFromANotificationAreFetchedById() throws Exception {
        // payment_notification makes the screen request this single payment from the server by
        // paymentId instead of reading the store. The reply is then stored, so getById finds
        // exactly one row.
        Intent open = new Intent(app, TransactionDetailsActivity.class).putExtra("payment_id", 104)
                .putExtra("payment_notification", true);
        Activity details = Robolectric.buildActivity(TransactionDetailsActivity.class, open).setup().get();
        TestServer.waitForLoading();
        JSONObject sent = TestServer.get().received.get(TestServer.get().received.size() - 1);
        assertEquals(104, sent.getInt("paymentId"));
        assertEquals("All-weather floor mats", text(details.getWindow().getDecorView(), R.id.description));
        assertEquals(View.VISIBLE, details.findViewById(R.id.make_payment).getVisibility());
        assertEquals(1, new PaymentStore(app).getById(104).size());
    }

    private PaymentWebviewActivity fillCard(String name, String number, int type) {
        PaymentWebviewActivity page = Robolectric.buildActivity(PaymentWebviewActivity.class, card()).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The shadow WebView never finishes loading on its own, so onPageFinished is called by
        // hand with the last loaded URL before the form is filled.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ((EditText) page.findViewById(R.id.cardholdername)).setText(name);
        ((EditText) page.findViewById(R.id.cardholdernumber)).setText(number);
        ((Spinner) page.findViewById(R.id.cardtype)).setSelection(type);
        ((Spinner) page.findViewById(R.id.payment_expiry_month)).setSelection(5);
        ((Spinner) page.findViewById(R.id.payment_expiry_year)).setSelection(2);
        // Idling runs the callbacks posted by the text and spinner changes. Month index 5 reaches
        // the page as "06", and year index 2 as the current year plus two, reduced modulo 2000 to
        // two digits.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void payingHandsTheCardToThePageAndItsAnswerUpdatesThePaymentAndConfirms() throws Exception {
        openList();
        PaymentWebviewActivity page = fillCard("Alex Rivera", "4111111111111111", 0);
        WebView web = page.findViewById(R.id.webView);
        // The card page is loaded from the test server's payment_interface.php path.
        assertEquals(TestServer.url + "/api/paymentpush/payment_interface.php", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.payment_privacy).performClick();
        page.findViewById(R.id.save_details).performClick();
        page.findViewById(R.id.paynow).performClick();

        // Pay passes the card into the page as a javascript:callFromActivity('…') URL. The JSON is
        // cut from the first '{' to the last '}' to parse it.
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:callFromActivity('"));
        JSONObject handed = new JSONObject(call.substring(call.indexOf('{'), call.lastIndexOf('}') + 1));
        assertEquals("Alex Rivera", handed.getString("cardName"));
        assertEquals("4111111111111111", handed.getString("cardNum"));
        assertEquals("06", handed.getString("cardEM"));
        assertEquals((Calendar.getInstance().get(Calendar.YEAR) + 2) % 2000, handed.getInt("cardEY"));
        // The "$245.10" amount from the intent reaches the page as "245.10", without the currency
        // sign.
        assertEquals("245.10", handed.getString("amount"));
        assertEquals(103, handed.getInt("pId"));
        assertEquals(1000, handed.getInt("uId"));
        assertEquals("INV-5630", handed.getString("rn"));
        assertEquals(DealershipApplication.databaseBaseName, handed.getString("db"));
        // save_details was ticked, but card_details holds neither the number nor the name while
        // the payment is open. The progress dialog keeps showing until the page answers.
        String saved = app.getSharedPreferences("card_details", 0).getAll().toString();
        assertFalse(saved.contains("4111111111111111") || saved.contains("Alex Rivera"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ((PaymentWebviewActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("PaymentFunction"))
                .paymentResult("", "CN-50001", "Paid");
        // An empty error with a confirmation number and a status counts as success. The dialog
        // closes, payment 103 is stored as Paid with that number, and the confirmation screen
        // opens for result with request code 100.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Payment stored = new PaymentStore(app).getById(103).get(0);
        assertEquals("Paid", stored.getStatus());
        assertEquals("CN-50001", stored.getConfirmationNumber());
        ShadowActivity.IntentForResult confirm = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(100, confirm.requestCode);

        Activity confirmation = Robolectric.buildActivity(PaymentConfirmationActivity.class, confirm.intent).setup().get();
        assertEquals("CN-50001", text(confirmation.getWindow().getDecorView(), R.id.payment_confirmation_no));
        confirmation.findViewById(R.id.return_history).performClick();
        // Feeding the confirmation's result back makes the card screen restart the list with
        // FLAG_ACTIVITY_CLEAR_TOP as its only flag.
        shadowOf(page).receiveResult(confirm.intent, shadowOf(confirmation).getResultCode(), null);
        Intent back = shadowOf(page).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());

        // A fresh card screen now comes prefilled with the name, number and expiry month. The
        // details are stored only after the successful answer, not when Pay is pressed.
        PaymentWebviewActivity again = Robolectric.buildActivity(PaymentWebviewActivity.class, card()).setup().get();
        assertEquals("Alex Rivera", ((EditText) again.findViewById(R.id.cardholdername)).getText().toString());
        assertEquals("4111111111111111", ((EditText) again.findViewById(R.id.cardholdernumber)).getText().toString());
        assertEquals(5, ((Spinner) again.findViewById(R.id.payment_expiry_month)).getSelectedItemPosition());
    }

    @Test
    public void cardChecksSayWhatIsWrongAndARefusedPaymentStaysPending() throws Exception {
        openList();
        // Each case is name, number and card type index. The expected message sits at the same
        // index in said: a two-letter name; a number differing from the accepted one only in its
        // last digit; that 16-digit number under type 2; and a 15-digit type 2 number that passes
        // the card checks but fails because the privacy box is unticked.
        String[][] cases = {{"Al", "4111111111111111", "0"}, {"Alex Rivera", "4111111111111112", "0"},
                {"Alex Rivera", "4111111111111111", "2"}, {"Alex Rivera", "378282246310005", "2"}};
        int[] said = {R.string.validate_card_name, R.string.validate_card_number, R.string.validate_card_number,
                R.string.validate_terms_privacy};
        for (int i = 0; i < cases.length; i++) {
            fillCard(cases[i][0], cases[i][1], Integer.parseInt(cases[i][2])).findViewById(R.id.paynow).performClick();
            assertEquals(app.getString(said[i]), message());
        }
        // Month 1 of year 2000 has passed, so the expiry check fails. The current month with a
        // two-digit year passes, and so do spaces, hyphens and a lower-case card type.
        assertFalse(new CardValidator("Alex Rivera", "4111111111111111", 1, 2000, "Visa", null).isExpiryValid());
        Calendar now = Calendar.getInstance();
        assertTrue(new CardValidator("Alex", "4111 1111-1111 1111", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100, "visa", null).isValid());

        PaymentWebviewActivity page = fillCard("Alex Rivera", "4111111111111111", 0);
        page.findViewById(R.id.payment_privacy).performClick();
        page.findViewById(R.id.paynow).performClick();
        WebView web = page.findViewById(R.id.webView);
        ((PaymentWebviewActivity.JavascriptBridge) shadowOf(web).getJavascriptInterface("PaymentFunction"))
                .paymentResult("The card was declined", "", "");
        // A non-empty error from the page is shown as an alert. The payment stays Pending, no
        // confirmation opens, and no card number is stored.
        assertEquals("The card was declined", message());
        assertEquals("Pending", new PaymentStore(app).getById(103).get(0).getStatus());
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(app.getSharedPreferences("card_details", 0).getString("card_number", null));

        offline();
        // Offline, Pay shows the no_internet toast rather than calling into the page.
        page.findViewById(R.id.paynow).performClick();
        assertEquals(page.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }
}
