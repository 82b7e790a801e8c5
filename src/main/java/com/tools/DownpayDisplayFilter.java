/*
 * Length filter for the down-payment field, installed with a limit of 20 once the field shows
 * formatted "$" text.
 */
package com.tools;

import android.text.InputFilter;

class DownpayDisplayFilter extends InputFilter.LengthFilter {
    final DownpayFocusListener downpayFocusListener;

    DownpayDisplayFilter(DownpayFocusListener downpayFocusListener, int maxLength) {
        super(maxLength);
        this.downpayFocusListener = downpayFocusListener;
    }
}
