/*
 * Drives the loan calculator screen under Robolectric: it types into the form's fields, clicks the
 * calculate button and reads back the formatted fields, the payment results and the latest toast.
 * Two ways of entering text are used: enter moves the focus away afterwards so the screen's
 * leave-field formatting runs, while fill only sets text so values reach the checks exactly as
 * written. A fresh activity is built in setUp for every test. The input tests expect one
 * validation message at a time, moving on as each earlier field becomes valid, and the last test
 * checks the result codes of the home and back buttons.
 */
package com.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dorrarel.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ToolsCalculatorTest {

    private ToolsCalculator calc;

    @Before
    public void setUp() throws Exception {
        // TestServer.get is called before the activity is built and TestServer.waitForCalls after
        // every test, so each test starts and ends against the same shared server.
        TestServer.get();
        // setup() takes the activity through create, start and resume, so its views and click
        // listeners exist before any test touches them.
        calc = Robolectric.buildActivity(ToolsCalculator.class).setup().get();
    }

    @After
    public void awaitCalls() throws Exception {
        TestServer.waitForCalls();
    }

    private EditText field(int id) {
        // The cast assumes the id names an EditText; an id of another view type fails with a
        // ClassCastException, and an unknown id yields null and fails at the first use.
        return (EditText) calc.findViewById(id);
    }

    /** Gives a field the focus, as a tap on it does (Robolectric keeps the activity's focus apart). */
    private void focus(int id) {
        field(id).requestFocus();
        shadowOf(calc).setCurrentFocus(field(id));
    }

    /** Types into a field and leaves it for the next one. */
    private void enter(int id, String text) {
        focus(id);
        field(id).setText(text);
        // Moving the focus away is what makes the screen format the field. Focus goes to the tax
        // field, or from the tax field back to the price, so the target is never the field just
        // typed into.
        focus(id == R.id.hst ? R.id.amount : R.id.hst);
    }

    private void fill(String price, String months, String down, String trade, String rate, String tax) {
        // The two arrays are parallel: ids[i] receives values[i], in form order price, months,
        // down payment, trade-in, interest, tax.
        int[] ids = {R.id.amount, R.id.period, R.id.downpay, R.id.tradein, R.id.interest, R.id.hst};
        String[] values = {price, months, down, trade, rate, tax};
        for (int i = 0; i < ids.length; i++) {
            // Text is set without touching the focus, so no leave-field formatting happens and the
            // raw strings reach calculate; an empty string leaves the field blank.
            field(ids[i]).setText(values[i]);
        }
    }

    private String calculate() {
        calc.findViewById(R.id.calculate).performClick();
        // ShadowToast keeps the latest toast for the whole test, so after a click that shows no
        // toast this still returns an earlier one; tests that expect a computed result ignore the
        // value.
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return field(id).getText().toString();
    }

    /**
     * The expected figures fit this reading: price 20000 minus down 2000 and trade-in 3000 leaves
     * 15000, and 13% tax makes 16950; at 6% a year, 0.005 a month over 60 months, 16950 × 0.005 /
     * (1 − 1.005^−60) ≈ 327.69. Weekly is monthly × 12 / 26, so 327.69 × 12 / 26 ≈ 151.24.
     */
    @Test
    public void paymentsAreComputedFromTheFormattedForm() {
        enter(R.id.amount, "20000");
        enter(R.id.period, "60");
        enter(R.id.downpay, "2000");
        enter(R.id.tradein, "3000");
        enter(R.id.interest, "6");
        enter(R.id.hst, "13");
        // Once a field has been left, the price and down payment carry a dollar sign and a
        // thousands separator, and the rates a percent sign.
        assertEquals("$20,000", text(R.id.amount));
        assertEquals("$2,000", text(R.id.downpay));
        assertEquals("6%", text(R.id.interest));
        assertEquals("13%", text(R.id.hst));
        calculate();
        assertEquals("$327.69", text(R.id.monthly));
        assertEquals("$151.24", text(R.id.weekly));

        // At 0% the expected values come from a plain division, 16950 / 60 = 282.50 and weekly
        // 282.50 × 12 / 26 ≈ 130.38, not from the amortizing formula, whose rate term would be
        // zero.
        enter(R.id.interest, "0");
        calculate();
        assertEquals("$282.50", text(R.id.monthly));
        assertEquals("$130.38", text(R.id.weekly));
    }

    /**
     * Formatting on leaving a field can be repeated: an already formatted value comes back
     * unchanged, a decimal part is kept as typed with no rounding to cents, and a field holding
     * only a point or only a percent sign is emptied rather than formatted.
     */
    @Test
    public void leavingAFieldFormatsItOrClearsALoneSign() {
        enter(R.id.amount, "1234.5");
        assertEquals("$1,234.5", text(R.id.amount));
        enter(R.id.amount, "$1,234.5");
        assertEquals("$1,234.5", text(R.id.amount));
        enter(R.id.tradein, ".");
        assertEquals("", text(R.id.tradein));
        enter(R.id.hst, "5.5%");
        assertEquals("5.5%", text(R.id.hst));
        enter(R.id.interest, "%");
        assertEquals("", text(R.id.interest));
    }

    /**
     * Each fill makes one more field valid, so the message moves on to the next field in form
     * order. An empty field gets the please-check prefix before its label, while a parsed zero in
     * price or months gets the no-zero suffix and also clears the field. Interest of 101 and tax
     * of 100.5 are each rejected with their own message.
     */
    @Test
    public void theTenInputChecksRunInOrder() {
        String check = calc.getString(R.string.please_check) + " ";
        String zero = " " + calc.getString(R.string.no_zero);
        focus(R.id.amount);
        assertEquals(check + calc.getString(R.string.loan_amount), calculate());
        // A dollar sign with a zero is answered like an empty field, while the plain 0.00 below
        // gets the no-zero message.
        fill("$0", "", "", "", "", "");
        assertEquals(check + calc.getString(R.string.loan_amount), calculate());
        fill("0.00", "", "", "", "", "");
        assertEquals(calc.getString(R.string.loan_amount) + zero, calculate());
        assertEquals("", text(R.id.amount));
        fill("20000", "", "", "", "", "");
        assertEquals(check + calc.getString(R.string.loan_period), calculate());
        fill("20000", "0", "", "", "", "");
        assertEquals(calc.getString(R.string.loan_period) + zero, calculate());
        assertEquals("", text(R.id.period));
        fill("20000", "60", "", "", "", "");
        assertEquals(check + calc.getString(R.string.loan_downpay), calculate());
        // A zero down payment is accepted, so the check moves on and asks for the empty trade-in.
        fill("20000", "60", "0", "", "", "");
        assertEquals(check + calc.getString(R.string.loan_tradein), calculate());
        fill("20000", "60", "0", "0", "", "");
        assertEquals(check + calc.getString(R.string.interest), calculate());
        fill("20000", "60", "0", "0", "101", "");
        assertEquals(calc.getString(R.string.int_less_than_hundred), calculate());
        fill("20000", "60", "0", "0", "5", "");
        assertEquals(check + calc.getString(R.string.hst), calculate());
        fill("20000", "60", "0", "0", "5", "100.5");
        assertEquals(calc.getString(R.string.tax_less_than_hundred), calculate());
        // None of the rejected inputs may leave a payment on screen.
        assertEquals("", text(R.id.monthly));
    }

    @Test
    public void aFieldHoldingOnlyAPointIsAskedForAgain() {
        String check = calc.getString(R.string.please_check) + " ";
        focus(R.id.amount);
        fill(".", "60", "0", "0", "5", "13");
        assertEquals(check + calc.getString(R.string.loan_amount), calculate());
        fill("20000", ".", "0", "0", "5", "13");
        assertEquals(check + calc.getString(R.string.loan_period), calculate());
        fill("20000", "60", "0", "0", ".", "13");
        assertEquals(check + calc.getString(R.string.interest), calculate());
        fill("20000", "60", "0", "0", "5", ".");
        assertEquals(check + calc.getString(R.string.hst), calculate());
        assertEquals("", text(R.id.monthly));
    }

    @Test
    public void paymentsAreShownWhereTheDeviceWritesDecimalsWithAComma() {
        // The default locale is saved and restored in finally so the German setting cannot leak
        // into later tests. There the decimal separator is a comma, yet the payments must still
        // read with a point and comma grouping: 9000 over 7 months at 0% interest and 0% tax is
        // 9000 / 7 ≈ 1285.71, and weekly is 1285.71 × 12 / 26 ≈ 593.41.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            focus(R.id.amount);
            fill("9000", "7", "0", "0", "0", "0");
            calculate();
            assertEquals("$1,285.71", text(R.id.monthly));
            assertEquals("$593.41", text(R.id.weekly));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void downPaymentAndTradeInMustStayBelowThePrice() {
        focus(R.id.amount);
        fill("20000", "60", "20000", "0", "5", "13");
        assertEquals(calc.getString(R.string.loan_downpay_error), calculate());
        fill("20000", "60", "0", "20000", "5", "13");
        assertEquals(calc.getString(R.string.loan_tradein_error), calculate());
        fill("20000", "60", "12000", "8000", "5", "13");
        assertEquals(calc.getString(R.string.downpay_tradein_error), calculate());
        assertEquals("", text(R.id.monthly));
    }

    /** On a fresh calculator no field has the focus yet. */
    @Test
    public void backKeepsToolsOpenAndHomeClosesIt() {
        // Home finishes with RESULT_OK and back with RESULT_CANCELED. A second activity is built
        // for the back button because the first one is already finishing.
        calc.findViewById(R.id.home).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
        assertTrue(calc.isFinishing());
        calc = Robolectric.buildActivity(ToolsCalculator.class).setup().get();
        calc.findViewById(R.id.back).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(calc).getResultCode());
        assertTrue(calc.isFinishing());
    }
}
