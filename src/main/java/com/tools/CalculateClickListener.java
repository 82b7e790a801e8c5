/*
 * Handles the loan calculator's calculate tap. It reads the amount, period, interest, tax,
 * down-payment and trade-in fields of the shared ToolsCalculator and checks them in a fixed order.
 * It then either shows the first problem in a MessageDialog or computes a monthly and a bi-weekly
 * payment and writes them back as dollar text. Inputs, parsed numbers and results all live as
 * fields on that ToolsCalculator, so values parsed on one tap remain there for the next. On
 * success it also reformats the input fields, hides the keyboard and posts a
 * ScrollToBottomRunnable.
 */
package com.tools;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.dealer.MessageDialog;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

/**
 * Every value it reads or writes belongs to the ToolsCalculator passed in; this listener keeps no
 * state of its own.
 */
class CalculateClickListener
        implements View.OnClickListener {
    final ToolsCalculator toolsCalculator;

    CalculateClickListener(ToolsCalculator toolsCalculator) {
        this.toolsCalculator = toolsCalculator;
    }

    /**
     * Validation and calculation both run in this one handler; its one early return comes after a
     * down-payment or trade-in dialog.
     */
    @Override
    public void onClick(View view) {
        // The tracking call comes before any parsing, so it runs on every tap, whether or not the
        // inputs later pass.
        DealershipApplication.trackEvent("button_click", toolsCalculator.getResources().getString(R.string.calci_btn_clicked));

        // These parses run before validation. A field that is empty skips its assignment, so the
        // value from an earlier tap stays in place. A field that holds no number, such as a lone
        // ".", is emptied, so the check below asks for it.
        toolsCalculator.pendingAmountText = toolsCalculator.amountField.getText().toString().replace("$", "").replace(",", "");
        toolsCalculator.pendingPeriodText = toolsCalculator.periodField.getText().toString();
        try {
            if (!toolsCalculator.pendingAmountText.isEmpty())
                toolsCalculator.enteredAmount = Float.parseFloat(toolsCalculator.pendingAmountText);
        } catch (NumberFormatException e) {
            toolsCalculator.amountField.setText("");
        }
        try {
            if (!toolsCalculator.pendingPeriodText.isEmpty())
                toolsCalculator.enteredPeriod = Integer.parseInt(toolsCalculator.pendingPeriodText);
        } catch (NumberFormatException e) {
            toolsCalculator.periodField.setText("");
        }
        try {
            // Interest and tax are read straight from their fields rather than from pending text,
            // with a trailing "%" stripped, so "5%" and "5" both give 5.
            if (!toolsCalculator.interestField.getText().toString().isEmpty())
                toolsCalculator.enteredInterest = Double.valueOf(toolsCalculator.interestField.getText().toString().replace("%", "")).doubleValue();
        } catch (NumberFormatException e) {
            toolsCalculator.interestField.setText("");
        }
        try {
            if (!toolsCalculator.hstField.getText().toString().isEmpty())
                toolsCalculator.enteredTax = Double.valueOf(toolsCalculator.hstField.getText().toString().replace("%", "")).doubleValue();
        } catch (NumberFormatException e) {
            toolsCalculator.hstField.setText("");
        }
        // Validate the inputs; an empty message means everything is valid.
        String pendingMessage = "";
        // Only the first failing check sets the message, in this order: amount, period, down
        // payment, trade-in, interest and its range, tax and its range, then a zero period.
        if (!TextUtils.isEmpty(toolsCalculator.amountField.getText().toString().replace(",", "").replace("$", "")))
        {
            // Text already formatted as exactly "$0" is reported as a missing amount rather than
            // as zero.
            if (!toolsCalculator.amountField.getText().toString().equals("$0"))
            {
                // A failed parse has already emptied the field, so here enteredAmount matches the
                // current text; "0.00" parses to 0, gives the no-zero message and clears the
                // field.
                if (toolsCalculator.enteredAmount == 0.0F)
                {
                    pendingMessage = toolsCalculator.getResources().getString(R.string.loan_amount) + " " + toolsCalculator.getResources().getString(R.string.no_zero);

                    toolsCalculator.amountField.setText("");
                }
                else if ((TextUtils.isEmpty(toolsCalculator.periodField.getText().toString())) || (toolsCalculator.periodField.getText().toString().equals(".")))
                {

                    pendingMessage = toolsCalculator.getResources().getString(R.string.please_check) + " " + toolsCalculator.getResources().getString(R.string.loan_period);
                }
                else if (toolsCalculator.enteredPeriod != 0)
                {

                    if (TextUtils.isEmpty(toolsCalculator.downPaymentField.getText().toString().replace(",", "").replace("$", "")))
                    {

                        pendingMessage = toolsCalculator.getResources().getString(R.string.please_check) + " " + toolsCalculator.getResources().getString(R.string.loan_downpay);
                    }
                    else if (TextUtils.isEmpty(toolsCalculator.tradeInField.getText().toString().replace(",", "").replace("$", "")))
                    {

                        pendingMessage = toolsCalculator.getResources().getString(R.string.please_check) + " " + toolsCalculator.getResources().getString(R.string.loan_tradein);
                    }
                    else if (TextUtils.isEmpty(toolsCalculator.interestField.getText().toString().replace("%", "")))
                    {

                        pendingMessage = toolsCalculator.getResources().getString(R.string.please_check) + " " + toolsCalculator.getResources().getString(R.string.interest);

                    }
                    else if ((toolsCalculator.enteredInterest < 0.0D) || (toolsCalculator.enteredInterest > 100.0D))
                    {

                        pendingMessage = toolsCalculator.getResources().getString(R.string.int_less_than_hundred);
                    }
                    else if (TextUtils.isEmpty(toolsCalculator.hstField.getText().toString().replace("%", "")))
                    {

                        pendingMessage = toolsCalculator.getResources().getString(R.string.please_check) + " " + toolsCalculator.getResources().getString(R.string.hst);

                    }
                    else if ((toolsCalculator.enteredTax < 0.0D) || (toolsCalculator.enteredTax > 100.0D))
                    {

                        pendingMessage = toolsCalculator.getResources().getString(R.string.tax_less_than_hundred);

                    }
                    else if (!toolsCalculator.periodField.getText().toString().equals("0"))
                    {
                        pendingMessage = "";
                    }
                    else
                    {
                        pendingMessage = toolsCalculator.getResources().getString(R.string.loan_period) + " " + toolsCalculator.getResources().getString(R.string.no_zero);
                    }
                }
                else {
                    // Clearing the field means the next tap finds the period empty and asks for it
                    // instead.
                    pendingMessage = toolsCalculator.getResources().getString(R.string.loan_period) + " " + toolsCalculator.getResources().getString(R.string.no_zero);

                    toolsCalculator.periodField.setText("");
                }
            }
            else
            {
                pendingMessage = toolsCalculator.getResources().getString(R.string.please_check) + " " + toolsCalculator.getResources().getString(R.string.loan_amount);
            }
        }
        else
        {
            pendingMessage = toolsCalculator.getResources().getString(R.string.please_check) + " " + toolsCalculator.getResources().getString(R.string.loan_amount);
        }
        // An empty message means every check passed.
        if (TextUtils.isEmpty(pendingMessage)) {
            try
            {
                // The parses below read these reformatted fields back, stripping "$" and ","
                // again.
                toolsCalculator.amountField.setText("$" + toolsCalculator.numberFormatter.formatAmount(toolsCalculator.amountField.getText().toString().replace(",", "").replace("$", "")));

                toolsCalculator.downPaymentField.setText("$" + toolsCalculator.numberFormatter.formatAmount(toolsCalculator.downPaymentField.getText().toString().replace(",", "").replace("$", "")));

                toolsCalculator.tradeInField.setText("$" + toolsCalculator.numberFormatter.formatAmount(toolsCalculator.tradeInField.getText().toString().replace(",", "").replace("$", "")));

                // Stripping before appending keeps a single sign: both "5" and "5%" become "5%".
                toolsCalculator.interestField.setText(toolsCalculator.interestField.getText().toString().replace("%", "") + "%");

                // The calculation uses these fresh parses, not the entered values above; a
                // NumberFormatException from any of them ends in the catch below with no dialog
                // shown.
                toolsCalculator.loanAmount = Double.parseDouble(toolsCalculator.amountField.getText().toString().replace(",", "").replace("$", ""));
                // The annual percent becomes a fraction, so 6 gives 0.06, and dividing by 12 below
                // gives a monthly rate of 0.005.
                toolsCalculator.loanRate = (Double.parseDouble(toolsCalculator.interestField.getText().toString().replace("%", "")) / 100.0D);
                toolsCalculator.termMonths = Integer.parseInt(toolsCalculator.periodField.getText().toString());
                // taxRate stays a percent (13 stays 13) and is divided by 100 only when tax is
                // added to the payment.
                toolsCalculator.taxRate = Double.parseDouble(toolsCalculator.hstField.getText().toString().replace("%", ""));
                toolsCalculator.downPayment = Double.parseDouble(toolsCalculator.downPaymentField.getText().toString().replace(",", "").replace("$", ""));
                toolsCalculator.tradeInValue = Double.parseDouble(toolsCalculator.tradeInField.getText().toString().replace(",", "").replace("$", ""));
                // financedAmount starts as the full loan amount and is reduced by the trade-in only
                // when that check passes.
                toolsCalculator.financedAmount = toolsCalculator.loanAmount;
                // Once a dialog is shown, the later checks are skipped and the method returns
                // before any result field changes, so the previous results stay on screen.
                boolean errorShown = false;
                if (!TextUtils.isEmpty("" + toolsCalculator.downPayment))
                    if (!(toolsCalculator.downPayment < toolsCalculator.loanAmount))
                    {
                        // A down payment equal to or above the loan amount is rejected; with an
                        // amount of 20000, a down payment of 20000 fails.
                        new MessageDialog(toolsCalculator.getBaseContext(), "" + toolsCalculator.getResources().getString(R.string.loan_downpay_error));
                        errorShown = true;
                    }
                    else if (toolsCalculator.loanRate != 0.0D)
                    {
                        // Amortized payment: P * r / (1 - (1 + r)^-n) with r the monthly rate.
                        toolsCalculator.downPaymentShare = ((toolsCalculator.downPayment - toolsCalculator.taxRate) * (toolsCalculator.loanRate / 12.0D) / (1.0D - ToolsCalculator.power(1.0D + toolsCalculator.loanRate / 12.0D, -toolsCalculator.termMonths)));

                    }
                    else
                    {
                        // With no interest the share is spread evenly, so 6000 over 60 months
                        // gives 100 a month.
                        toolsCalculator.downPaymentShare = (toolsCalculator.downPayment / toolsCalculator.termMonths);
                    }
                if ((!TextUtils.isEmpty("" + toolsCalculator.tradeInValue)) && (!errorShown))
                {

                    // Only a trade-in strictly below the loan amount is taken off; 25000 less 5000
                    // leaves 20000 financed.
                    if (toolsCalculator.tradeInValue < toolsCalculator.loanAmount)
                    {
                        toolsCalculator.financedAmount -= toolsCalculator.tradeInValue;
                    }
                    else
                    {
                        new MessageDialog(toolsCalculator.getBaseContext(), "" + toolsCalculator.getResources().getString(R.string.loan_tradein_error));
                        errorShown = true;
                    }
                }
                // Each value can pass alone but fail together: with 25000 borrowed, 15000 down
                // plus 10000 traded reaches the amount and is rejected.
                if (((!TextUtils.isEmpty("" + toolsCalculator.downPayment)) && (!TextUtils.isEmpty("" + toolsCalculator.tradeInValue))) && (!errorShown) && (toolsCalculator.downPayment + toolsCalculator.tradeInValue >= toolsCalculator.loanAmount))
                {

                    new MessageDialog(toolsCalculator.getBaseContext(), "" + toolsCalculator.getResources().getString(R.string.downpay_tradein_error));
                    errorShown = true;
                }
                if (errorShown) {
                    return;
                }
                if (toolsCalculator.loanRate != 0.0D)
                {
                    toolsCalculator.monthlyPayment = ((toolsCalculator.financedAmount - toolsCalculator.taxRate) * (toolsCalculator.loanRate / 12.0D) / (1.0D - ToolsCalculator.power(1.0D + toolsCalculator.loanRate / 12.0D, -toolsCalculator.termMonths)));

                }
                else
                {
                    // With no interest the financed amount is split evenly, so 20000 over 60
                    // months gives about 333.33.
                    toolsCalculator.monthlyPayment = (toolsCalculator.financedAmount / toolsCalculator.termMonths);
                }

                // The down payment lowers the payment through its own per-month share here rather
                // than being taken from financedAmount.
                toolsCalculator.monthlyPayment -= toolsCalculator.downPaymentShare;
                // Tax is added as a percent of the payment: 400 at 13 becomes 400 + 52 = 452.
                toolsCalculator.monthlyPayment += toolsCalculator.monthlyPayment * (toolsCalculator.taxRate / 100.0D);

                // Bi-weekly equivalent of the monthly payment.
                toolsCalculator.biWeeklyPayment = (toolsCalculator.monthlyPayment * 12.0D / 26.0D);
                // The dot is swapped for ":" before splitting because split takes a regular
                // expression, in which "." matches any character; a rounded 452.5 gives the parts
                // "452" and "5".
                String[] showTotal = String.valueOf(toolsCalculator.roundTwoDecimals(toolsCalculator.monthlyPayment)).replace(".", ":").split(":");
                String[] showBiWeekly = String.valueOf(toolsCalculator.roundTwoDecimals(toolsCalculator.biWeeklyPayment)).replace(".", ":").split(":");

                // "input_method" names the system input-method service, whose manager hides the
                // soft keyboard so the results are in view.
                InputMethodManager inputManager = (InputMethodManager)toolsCalculator.getSystemService("input_method");

                inputManager.hideSoftInputFromWindow(toolsCalculator.getCurrentFocus().getWindowToken(), 0);

                // Posting queues the scroll for later on the UI thread, so it runs after the
                // result text below has been set.
                toolsCalculator.formScroll.post(new ScrollToBottomRunnable(this));
                // A one-digit fraction is padded so 452.5 shows as 452.50 rather than 452.5.
                if (showTotal[1].length() == 1)
                    showTotal[1] += "0";
                if (showBiWeekly[1].length() == 1)
                    showBiWeekly[1] += "0";
                // A whole part of "0" or "-0" is written without going through formatAmount, so
                // 0.75 shows as "$0.75".
                if (showTotal[0].replace("-", "").equals("0"))
                {

                    toolsCalculator.monthlyField.setText("$" + showTotal[0] + "." + showTotal[1]);
                }
                else
                {
                    // Only the whole-dollar part is passed to formatAmount; the padded cents are
                    // joined back after a dot.
                    toolsCalculator.monthlyField.setText("$" + toolsCalculator.numberFormatter.formatAmount(showTotal[0]) + "." + showTotal[1]);
                }

                if (showBiWeekly[0].replace("-", "").equals("0"))
                {

                    toolsCalculator.weeklyField.setText("$" + showBiWeekly[0] + "." + showBiWeekly[1]);
                }
                else
                {
                    toolsCalculator.weeklyField.setText("$" + toolsCalculator.numberFormatter.formatAmount(showBiWeekly[0]) + "." + showBiWeekly[1]);
                }
            }
            catch (NumberFormatException e)
            {
                Log.i("NumberFormatException", "+e");
            }
        }
        else {
            // On a failed check only the first message is shown, and the results are left
            // unchanged.
            new MessageDialog(toolsCalculator.getBaseContext(), "" + pendingMessage);
        }
    }
}
