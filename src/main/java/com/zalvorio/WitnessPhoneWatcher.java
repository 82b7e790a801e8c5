/*
 * Trims the watched Editable after each change: anything from index 15 on is deleted, so pasting
 * 18 characters keeps the first 15. The delete fires afterTextChanged again, which then finds
 * length 15 and stops.
 */
package com.zalvorio;

import android.text.Editable;
import android.text.TextWatcher;

/** Keeps the first witness phone to 15 characters. */
class WitnessPhoneWatcher implements TextWatcher
{
	final AdditionalInfo owner;

	WitnessPhoneWatcher(AdditionalInfo owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > 15) {
			s.delete(15, s.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
