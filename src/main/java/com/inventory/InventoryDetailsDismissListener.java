package com.inventory;

import android.content.DialogInterface;

/**
 * Listener for cancel operation.
 * invoked from inventory car details screen.
 *
 */
class InventoryDetailsDismissListener implements DialogInterface.OnClickListener {
	final InventoryCarDetails details;

	InventoryDetailsDismissListener(InventoryCarDetails inventorycardetails) {
		details = inventorycardetails;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		// Cancels rather than dismisses, so a cancel listener on the dialog also fires.
		dialoginterface.cancel();
	}

}
