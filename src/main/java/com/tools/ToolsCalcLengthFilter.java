/*
 * Length filter that caps field text at the given character count and keeps the
 * LoanAmountFocusListener.
 */
package com.tools;

import android.text.InputFilter;

class ToolsCalcLengthFilter extends InputFilter.LengthFilter  {
	
	final LoanAmountFocusListener focusListener;
	
	ToolsCalcLengthFilter(LoanAmountFocusListener loanAmountFocusListener, int i) {
		super(i);
		this.focusListener=loanAmountFocusListener;
	}

}
