package com.inventory;

import android.content.DialogInterface;

/**
 * Listener for cancel button on a popup.
 * invoked from inventory car details screen
 *
 */

class InventoryDetailsCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final InventoryCarDetails details;

	InventoryDetailsCancelListener(InventoryCarDetails details) {
		this.details = details;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// cancel() also runs any OnCancelListener set on the dialog, unlike a plain dismiss.
		dialog.cancel();
	}

}
