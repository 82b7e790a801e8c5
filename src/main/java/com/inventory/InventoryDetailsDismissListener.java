package com.inventory;

import android.content.DialogInterface;

/**
 * Listener for cancel operation.
 * invoked from inventory car details screen.
 *
 */
class InventoryDetailsDismissListener implements DialogInterface.OnClickListener {
	final InventoryCarDetails details;

	InventoryDetailsDismissListener(InventoryCarDetails details) {
		this.details = details;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancels rather than dismisses, so a cancel listener on the dialog also fires.
		dialog.cancel();
	}

}
