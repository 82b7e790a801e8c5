/*
 * Keeps the interest field's text and its length limit in step with focus. Every focus change
 * installs the 10-character edit filter. When focus leaves with a number present, it switches to
 * the 11-character display filter and appends "%". Stripping first keeps one sign, so "5" and "5%"
 * both end as "5%". A lone "%" or "." is cleared.
 */
package com.tools;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

class InterestFocusListener
        implements View.OnFocusChangeListener {
    final ToolsCalculator toolsCalculator;

    InterestFocusListener(ToolsCalculator toolsCalculator) {
        this.toolsCalculator = toolsCalculator;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // This runs on gaining and on losing focus alike, so the 11-character limit lasts only
        // until the next change.
        toolsCalculator.interestField.setFilters(new InputFilter[]{new InterestEditFilter(this, 10)});

        if ((!hasFocus) && (!TextUtils.isEmpty(toolsCalculator.interestField.getText().toString().replace("%", ""))) && (!toolsCalculator.interestField.getText().toString().equals(".")))
        {
            // One extra character for the trailing "%" sign.
            toolsCalculator.interestField.setFilters(new InputFilter[]{new InterestDisplayFilter(this, 11)});

            toolsCalculator.interestField.setText(toolsCalculator.interestField.getText().toString().replace("%", "") + "%");
        }
        if ((!hasFocus) && ((toolsCalculator.interestField.getText().toString().equals("%")) || (toolsCalculator.interestField.getText().toString().equals("."))))
            toolsCalculator.interestField.setText("");
    }
}
