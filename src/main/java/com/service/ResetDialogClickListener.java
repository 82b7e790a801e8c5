/*
 * Closes the reset dialog, then clears the appointment form and refreshes its date display, in
 * that order.
 */
package com.service;

import android.content.DialogInterface;

/* listener for reset the form dialog */
class ResetDialogClickListener implements DialogInterface.OnClickListener{
	final RequestForAppointment appointment;
	ResetDialogClickListener(RequestForAppointment appointment)
	{
		this.appointment = appointment;
	}
	
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		appointment.clearForm();
		appointment.updateDateDisplay();
	}
	
}
