/*
 * Length filter for the interest field, installed with a limit of 11 once the trailing "%" sign is
 * added.
 */
package com.tools;

import android.text.InputFilter;

class InterestDisplayFilter extends InputFilter.LengthFilter {
    final InterestFocusListener interestFocusListener;

    InterestDisplayFilter(InterestFocusListener interestFocusListener, int maxLength) {
        super(maxLength);
        this.interestFocusListener = interestFocusListener;
    }
}
