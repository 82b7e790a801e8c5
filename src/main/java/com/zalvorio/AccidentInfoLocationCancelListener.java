/*
 * Button listener for an AccidentInfo dialog: a click cancels the dialog and changes nothing else
 * on the screen.
 */
package com.zalvorio;

import android.content.DialogInterface;

class AccidentInfoLocationCancelListener implements android.content.DialogInterface.OnClickListener
{
	final AccidentInfo owner;

	AccidentInfoLocationCancelListener(AccidentInfo accident_info) {
		owner = accident_info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
