package com.inventory;

import android.content.DialogInterface;
import android.content.Intent;

import com.velverex.UserProfile;

/**
 * Listener for the profile popup button that opens the user profile screen.
 * invoked from inventory car details screen
 *
 */
class InventoryDetailsProfileListener implements DialogInterface.OnClickListener {
	final InventoryCarDetails details;

		InventoryDetailsProfileListener(InventoryCarDetails eventTarget) {
			details = eventTarget;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent profilePage = new Intent(details.getBaseContext(),
					UserProfile.class);
			profilePage.putExtra("view", "inventory");
			// Uses request code 102, the same code on which InventorySearch reloads its filters.
			// Here the result returns to InventoryCarDetails.
			details.startActivityForResult(profilePage, 102);
		}
	}
