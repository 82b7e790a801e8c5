/*
 * Length filter for the trade-in field, installed with a limit of 14 on every focus change while
 * digits are typed.
 */
package com.tools;

import android.text.InputFilter;

class TradeInEditFilter extends InputFilter.LengthFilter {
    final TradeInFocusListener tradeInFocusListener;

    TradeInEditFilter(TradeInFocusListener tradeInFocusListener, int maxLength) {
        super(maxLength);
        this.tradeInFocusListener = tradeInFocusListener;
    }
}
