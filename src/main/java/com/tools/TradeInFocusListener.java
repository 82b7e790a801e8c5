/*
 * Keeps the trade-in field's text and its length limit in step with focus. Every focus change
 * installs the 14-character edit filter. When focus leaves a field holding a number, it switches
 * to the 20-character display filter and rewrites the text as "$" plus the formatted amount. A
 * lone "$" or "." left behind is cleared.
 */
package com.tools;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

class TradeInFocusListener
        implements View.OnFocusChangeListener {
    final ToolsCalculator toolsCalculator;

    TradeInFocusListener(ToolsCalculator toolsCalculator) {
        this.toolsCalculator = toolsCalculator;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        toolsCalculator.tradeInField.setFilters(new InputFilter[]{new TradeInEditFilter(this, 14)});

        if ((!hasFocus) && (!TextUtils.isEmpty(toolsCalculator.tradeInField.getText().toString().replace(",", "").replace("$", ""))) && (!toolsCalculator.tradeInField.getText().toString().equals(".")))
        {
            // Longer limit leaves room for the "$" sign and grouping commas.
            toolsCalculator.tradeInField.setFilters(new InputFilter[]{new TradeInDisplayFilter(this, 20)});

            toolsCalculator.tradeInField.setText("$" + toolsCalculator.numberFormatter.formatAmount(toolsCalculator.tradeInField.getText().toString().replace(",", "").replace("$", "")));
        }
        // A lone "$" strips to empty and skips formatting above, so it is cleared here, like a
        // lone ".".
        if ((!hasFocus) && ((toolsCalculator.tradeInField.getText().toString().equals("$")) || (toolsCalculator.tradeInField.getText().toString().equals("."))))
            toolsCalculator.tradeInField.setText("");
    }
}
