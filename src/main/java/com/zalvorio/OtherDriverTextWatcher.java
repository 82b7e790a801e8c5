/*
 * After any edit of a watched field, sets the static Other_Driver_Info.hasUnsavedChanges, one flag
 * shared by every instance of that screen rather than kept per form; the other two callbacks are
 * empty.
 */
package com.zalvorio;

import android.text.Editable;
import android.text.TextWatcher;

/** Marks the other driver form as changed on any edit. */
class OtherDriverTextWatcher implements TextWatcher
{
	final Other_Driver_Info owner;

	OtherDriverTextWatcher(Other_Driver_Info owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		Other_Driver_Info.hasUnsavedChanges = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
