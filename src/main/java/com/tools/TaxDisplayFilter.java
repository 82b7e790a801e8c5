/*
 * Length filter for the tax field, installed with a limit of 11 after "%" is appended.
 */
package com.tools;

import android.text.InputFilter;

class TaxDisplayFilter extends InputFilter.LengthFilter {
    final TaxFocusListener taxFocusListener;

    TaxDisplayFilter(TaxFocusListener taxFocusListener, int maxLength) {
        super(maxLength);
        this.taxFocusListener = taxFocusListener;
    }
}
