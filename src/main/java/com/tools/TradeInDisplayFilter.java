/*
 * Length filter for the trade-in field, installed with a limit of 20 once the field shows
 * formatted "$" text.
 */
package com.tools;

import android.text.InputFilter;

class TradeInDisplayFilter extends InputFilter.LengthFilter {
    final TradeInFocusListener tradeInFocusListener;

    TradeInDisplayFilter(TradeInFocusListener tradeInFocusListener, int maxLength) {
        super(maxLength);
        this.tradeInFocusListener = tradeInFocusListener;
    }
}
