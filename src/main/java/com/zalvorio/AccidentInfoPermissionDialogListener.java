/*
 * Acts on the choice from a two-item photo source dialog: item 0 picks from the gallery and item 1
 * captures with the camera, each checking its runtime permission first. With the permission
 * granted, the picker or camera starts at once. Without it, the code either requests permissions
 * or opens the app settings page and shows a toast. Any other item index does nothing.
 */
package com.zalvorio;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dorrarel.DealershipApplication;

class AccidentInfoPermissionDialogListener implements android.content.DialogInterface.OnClickListener
{
	final AccidentInfo ac;

	AccidentInfoPermissionDialogListener(AccidentInfo ac)
	{
		this.ac = ac;
	}

	/**
	 * When the permission is missing, AccidentInfo.context must be an Activity, because it is cast
	 * to one for the permission calls.
	 */
	private void pickFromCamera() {

		if (ContextCompat.checkSelfPermission(AccidentInfo.context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {

			ac.launchCameraForImage();

		} else if (ContextCompat.checkSelfPermission(AccidentInfo.context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {

			// Permissions are requested the first time they are needed and whenever a rationale
			// should be shown; after a permanent denial the settings dialog and a toast direct the
			// user to grant them manually. Camera requests use code 103 and gallery requests 104,
			// and both ask for camera and storage together.
			if (DealershipApplication.firstPermissionRequest(Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale((Activity) AccidentInfo.context, Manifest.permission.CAMERA)) {
				// The grant result goes to that activity's permission callback with code 103, not
				// back to this listener, so the camera does not start from here after a grant.
				ActivityCompat.requestPermissions((Activity) AccidentInfo.context, new String[]{ Manifest.permission.CAMERA , Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
			} else {

				ac.openAppSettings();

				Toast.makeText(AccidentInfo.context, "Please enable the CAMERA and STORAGE permission in the App settings page to capture image", Toast.LENGTH_LONG).show();
			}
		}



	}

	private void pickFromGallery(){

		// Gallery access is gated on WRITE_EXTERNAL_STORAGE alone; the camera permission is not
		// checked on this path.
		if (ContextCompat.checkSelfPermission(AccidentInfo.context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

			Intent intent;
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The chosen image returns to the owner's onActivityResult with request code 0, which
			// differs from the 200 used by AccidentInfoPhotoDialogListener.
			ac.startActivityForResult(Intent.createChooser(intent, "Select photo"), 0);

		} else if (ContextCompat.checkSelfPermission(AccidentInfo.context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

			if (DealershipApplication.firstPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale((Activity) AccidentInfo.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions((Activity) AccidentInfo.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 104);

			} else {

				ac.openAppSettings();

				Toast.makeText(AccidentInfo.context, "Please enable the STORAGE and CAMERA permission in the App settings page to access GALLERY", Toast.LENGTH_LONG).show();

			}
		}



	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (which == 0) {    //gallery

			pickFromGallery();


		} else if (which == 1) {

			pickFromCamera();

		}
	}
}
