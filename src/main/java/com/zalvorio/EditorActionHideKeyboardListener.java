/*
 * Hides the soft keyboard when the Enter key or the IME Done action arrives, using
 * AdditionalInfo's static context and the notes field's window token whichever field raised the
 * event. It returns false, so the default editor action still runs.
 */
package com.zalvorio;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionHideKeyboardListener implements TextView.OnEditorActionListener{

	final AdditionalInfo ai;
	
	EditorActionHideKeyboardListener(AdditionalInfo ai){
		this.ai = ai;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
				(actionId == EditorInfo.IME_ACTION_DONE)) {
            InputMethodManager imm = (InputMethodManager) AdditionalInfo.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(AdditionalInfo.notesField.getWindowToken(), 0);
        } 
		return false;
	}
	
}
