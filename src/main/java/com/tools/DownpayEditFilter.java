/*
 * Length filter for the down-payment field, installed with a limit of 14 on every focus change
 * while digits are typed.
 */
package com.tools;

import android.text.InputFilter;

class DownpayEditFilter extends InputFilter.LengthFilter {
    final DownpayFocusListener downpayFocusListener;

    DownpayEditFilter(DownpayFocusListener downpayFocusListener, int maxLength) {
        super(maxLength);
        this.downpayFocusListener = downpayFocusListener;
    }
}
