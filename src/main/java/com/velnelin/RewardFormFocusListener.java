/*
 * Watches RewardForm's username field; when the field loses focus while holding text, that same
 * text is written back into it through setText.
 */
package com.velnelin;

import android.text.TextUtils;
import android.view.View;

class RewardFormFocusListener implements View.OnFocusChangeListener{
	final RewardForm form;
	RewardFormFocusListener(final RewardForm form){
		this.form=form;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus == false) {
			if (!TextUtils.isEmpty(form.usernameField.getText().toString()))
				form.usernameField.setText(form.usernameField.getText().toString());
		}
		
	}

}
