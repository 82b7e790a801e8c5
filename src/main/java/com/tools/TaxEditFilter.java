/*
 * Length filter for the tax field, installed with a limit of 10 on every focus change.
 */
package com.tools;

import android.text.InputFilter;

class TaxEditFilter extends InputFilter.LengthFilter {
    final TaxFocusListener taxFocusListener;

    TaxEditFilter(TaxFocusListener taxFocusListener, int maxLength) {
        super(maxLength);
        this.taxFocusListener = taxFocusListener;
    }
}
