/*
 * Keeps the tax field's text and its length limit in step with focus. Every focus change installs
 * the 10-character edit filter. When focus leaves with a number present, it installs the
 * 11-character display filter and appends "%" after stripping any existing one, so "13%" stays
 * "13%". A lone "%" or "." is cleared.
 */
package com.tools;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;

class TaxFocusListener
        implements View.OnFocusChangeListener {
    final ToolsCalculator toolsCalculator;

    TaxFocusListener(ToolsCalculator toolsCalculator) {
        this.toolsCalculator = toolsCalculator;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        toolsCalculator.hstField.setFilters(new InputFilter[]{new TaxEditFilter(this, 10)});

        if ((!hasFocus) && (!TextUtils.isEmpty(toolsCalculator.hstField.getText().toString().replace("%", ""))) && (!toolsCalculator.hstField.getText().toString().equals(".")))
        {
            // One extra character for the trailing "%" sign.
            toolsCalculator.hstField.setFilters(new InputFilter[]{new TaxDisplayFilter(this, 11)});

            toolsCalculator.hstField.setText(toolsCalculator.hstField.getText().toString().replace("%", "") + "%");
        }
        if ((!hasFocus) && ((toolsCalculator.hstField.getText().toString().equals("%")) || (toolsCalculator.hstField.getText().toString().equals("."))))
            toolsCalculator.hstField.setText("");
    }
}
