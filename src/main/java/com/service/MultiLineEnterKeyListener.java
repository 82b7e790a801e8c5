/*
 * Stops a multi-line EditText from gaining another line once its text spans five or more lines, by
 * consuming Enter key-down events; other keys, and Enter on shorter text, return false and reach
 * the view as usual.
 */
package com.service;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

class MultiLineEnterKeyListener implements View.OnKeyListener{
	final RequestForAppointment appointment;
	MultiLineEnterKeyListener(RequestForAppointment appointment)
	{
		this.appointment = appointment;
	}
	
	/*
	*Handles enter key press in multi line edit text
	 */	
	public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        	// The cast assumes this listener is set on an EditText.
        	EditText editText = (EditText)v;
            final int lineCount = editText.getLineCount();
            if(lineCount >= 5)
            	return true;
        }
        return false;
    }
	
}
