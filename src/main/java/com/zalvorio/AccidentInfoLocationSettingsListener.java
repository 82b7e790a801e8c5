/*
 * Opens the system location source settings screen through the owning AccidentInfo when the dialog
 * button this listener is attached to is pressed.
 */
package com.zalvorio;

import android.content.DialogInterface;
import android.content.Intent;

class AccidentInfoLocationSettingsListener implements android.content.DialogInterface.OnClickListener
{
	final AccidentInfo owner;

	AccidentInfoLocationSettingsListener(AccidentInfo accident_info) {
		owner = accident_info;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
		owner.startActivity(intent);
	}
}
