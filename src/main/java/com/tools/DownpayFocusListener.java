/*
 * Keeps the down-payment field's text and its length limit in step with focus. Every focus change
 * installs the 14-character edit filter. When focus leaves a field holding a number, it switches
 * to the 20-character display filter and rewrites the text as "$" plus the formatted amount. A
 * leftover lone "$" or "." is cleared.
 */
package com.tools;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

class DownpayFocusListener
        implements View.OnFocusChangeListener {
    final ToolsCalculator toolsCalculator;

    DownpayFocusListener(ToolsCalculator toolsCalculator) {
        this.toolsCalculator = toolsCalculator;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This runs on gaining and on losing focus alike, so the 20-character limit only lasts
        // until the next focus change.
        toolsCalculator.downPaymentField.setFilters(new InputFilter[]{new DownpayEditFilter(this, 14)});

        if ((!hasFocus) && (!TextUtils.isEmpty(toolsCalculator.downPaymentField.getText().toString().replace(",", "").replace("$", ""))) && (!toolsCalculator.downPaymentField.getText().toString().equals(".")))
        {
            // Longer limit leaves room for the "$" sign and grouping commas.
            toolsCalculator.downPaymentField.setFilters(new InputFilter[]{new DownpayDisplayFilter(this, 20)});

            toolsCalculator.downPaymentField.setText("$" + toolsCalculator.numberFormatter.formatAmount(toolsCalculator.downPaymentField.getText().toString().replace(",", "").replace("$", "")));
        }
        // This check runs after formatting: a lone "$" strips to empty and skips the step above,
        // so it is cleared here instead, as is a lone ".".
        if ((!hasFocus) && ((toolsCalculator.downPaymentField.getText().toString().equals("$")) || (toolsCalculator.downPaymentField.getText().toString().equals("."))))
            toolsCalculator.downPaymentField.setText("");
    }
}
