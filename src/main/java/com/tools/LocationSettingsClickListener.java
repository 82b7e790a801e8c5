/*
 * Positive button of the GPS-disabled dialog in Tools. It opens the system location-source
 * settings screen, started from the Tools activity.
 */
package com.tools;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
	
	final Tools tools;
	
	LocationSettingsClickListener(Tools tools) {
		this.tools = tools;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		tools.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

}
