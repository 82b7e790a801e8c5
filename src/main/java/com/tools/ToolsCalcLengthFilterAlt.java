/*
 * Length filter that caps field text at the given character count and keeps the
 * LoanAmountFocusListener.
 */
package com.tools;

import android.text.InputFilter;

class ToolsCalcLengthFilterAlt extends InputFilter.LengthFilter  {
	
	final LoanAmountFocusListener focusListener;
	
	ToolsCalcLengthFilterAlt(LoanAmountFocusListener loanAmountFocusListener, int i) {
		super(i);
		this.focusListener=loanAmountFocusListener;
	}

}
