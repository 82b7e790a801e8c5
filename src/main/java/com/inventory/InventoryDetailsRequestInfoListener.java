package com.inventory;

import android.content.DialogInterface;

/**
 * Listener for the OK button of the request-info thank-you popup.
 * invoked from inventory car details screen
 *
 */
class InventoryDetailsRequestInfoListener implements DialogInterface.OnClickListener {
	final InventoryCarDetails details;

	InventoryDetailsRequestInfoListener(InventoryCarDetails details) {
		this.details = details;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
