/*
 * After any change to a watched field, sets the static AccidentInfo.hasChanges, one flag shared by
 * every AccidentInfo instance rather than kept per screen; the other two callbacks do nothing.
 */
package com.zalvorio;

import android.text.Editable;
import android.text.TextWatcher;

/** Marks the Accident tab as changed on any edit. */
class AccidentInfoTextWatcher implements TextWatcher
{
	final AccidentInfo owner;

	AccidentInfoTextWatcher(AccidentInfo owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		AccidentInfo.hasChanges = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
