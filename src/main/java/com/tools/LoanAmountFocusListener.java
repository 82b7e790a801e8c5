/*
 * Keeps the loan-amount field's text and its filter in step with focus. Every focus change
 * installs a ToolsCalcLengthFilter with 14. When focus leaves a field holding a number, it
 * installs a ToolsCalcLengthFilterAlt with 20 and rewrites the text as "$" plus the formatted
 * amount. A lone "$" or "." is cleared.
 */
package com.tools;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

class LoanAmountFocusListener
        implements View.OnFocusChangeListener {
    final ToolsCalculator toolsCalculator;

    LoanAmountFocusListener(ToolsCalculator toolsCalculator) {
        this.toolsCalculator = toolsCalculator;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        toolsCalculator.amountField.setFilters(new InputFilter[]{new ToolsCalcLengthFilter(this, 14)});

        if ((!hasFocus) && (!TextUtils.isEmpty(toolsCalculator.amountField.getText().toString().replace(",", "").replace("$", ""))) && (!toolsCalculator.amountField.getText().toString().equals(".")))
        {
            // Longer limit leaves room for the "$" sign and grouping commas.
            toolsCalculator.amountField.setFilters(new InputFilter[]{new ToolsCalcLengthFilterAlt(this, 20)});

            toolsCalculator.amountField.setText("$" + toolsCalculator.numberFormatter.formatAmount(toolsCalculator.amountField.getText().toString().replace(",", "").replace("$", "")));
        }
        // A lone "$" strips to empty and skips formatting above, so it is caught and cleared here,
        // like a lone ".".
        if ((!hasFocus) && ((toolsCalculator.amountField.getText().toString().equals("$")) || (toolsCalculator.amountField.getText().toString().equals("."))))
            toolsCalculator.amountField.setText("");
    }
}
