package com.tools;

import android.text.InputFilter;

/**
 * Caps input at i characters and holds the listener passed in.
 */
class LoanAmountDisplayFilter extends InputFilter.LengthFilter  {
	
	final LoanAmountFocusListener focusListener;
	
	LoanAmountDisplayFilter(LoanAmountFocusListener loanAmountFocusListener, int i) {
		super(i);
		this.focusListener=loanAmountFocusListener;
	}

}
