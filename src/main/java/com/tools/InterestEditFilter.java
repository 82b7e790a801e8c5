/*
 * Length filter for the interest field, installed with a limit of 10 on every focus change while
 * the number is typed.
 */
package com.tools;

import android.text.InputFilter;

class InterestEditFilter extends InputFilter.LengthFilter {
    final InterestFocusListener interestFocusListener;

    InterestEditFilter(InterestFocusListener interestFocusListener, int maxLength) {
        super(maxLength);
        this.interestFocusListener = interestFocusListener;
    }
}
