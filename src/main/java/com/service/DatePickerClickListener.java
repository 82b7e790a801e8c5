/*
 * Opens the feedback date dialog on click, showing whatever ServiceFeedback.onCreateDialog returns
 * for id 0 unless it is null.
 */
package com.service;

import android.app.Dialog;
import android.view.View;

class DatePickerClickListener implements View.OnClickListener{
	final ServiceFeedback feedback;
	DatePickerClickListener(ServiceFeedback feedback)
	{
		this.feedback = feedback;
	}
	
	public void onClick(View v) {
		Dialog dialog = feedback.onCreateDialog(0);
        if(dialog!=null)
        	dialog.show();
    }
	
}
