package com.tools;

import android.text.InputFilter;

/**
 * Caps input at i characters and keeps a reference to the listener that built it.
 */
class LoanAmountEditFilter extends InputFilter.LengthFilter  {
	
	final LoanAmountFocusListener focusListener;
	
	LoanAmountEditFilter(LoanAmountFocusListener loanAmountFocusListener, int i) {
		super(i);
		this.focusListener=loanAmountFocusListener;
	}

}
