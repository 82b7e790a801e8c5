package com.zalvorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Item 0 opens the gallery picker with request code 0. Item 1 opens the camera; the picture
 * paths the other slots hold stay as they are.
 */
class OtherDriverGalleryDialogListener implements android.content.DialogInterface.OnClickListener
{
	final Other_Driver_Info owner;
	
	OtherDriverGalleryDialogListener(Other_Driver_Info owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)  {

		if (which == 0)
		{
			Intent intent;
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back to the owner's result handler with request code 0.
			owner.startActivityForResult(Intent.createChooser(intent, "Select photo"), 0);

		} else if (which == 1)
		{
			owner.captureImageForSlot();
		}
	}
}
