package com.zalvorio;

import android.text.Editable;
import android.text.TextWatcher;

/** The second witness phone is capped by its LengthFilter; nothing to do here. */
class Witness2PhoneWatcher implements TextWatcher
{
	final AdditionalInfo owner;

	Witness2PhoneWatcher(AdditionalInfo owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
