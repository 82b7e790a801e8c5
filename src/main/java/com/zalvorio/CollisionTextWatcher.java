/*
 * After any edit of a watched field, sets the static AdditionalInfo.hasChanges, one flag shared by
 * every AdditionalInfo instance rather than kept per screen; the before and during callbacks are
 * empty.
 */
package com.zalvorio;

import android.text.Editable;
import android.text.TextWatcher;

/** Marks the Additional tab as changed on any edit. */
class CollisionTextWatcher implements TextWatcher
{
	final AdditionalInfo owner;

	CollisionTextWatcher(AdditionalInfo owner) {
		this.owner = owner;
	}

	@Override
	public void afterTextChanged(Editable s) {
		AdditionalInfo.hasChanges = true;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
