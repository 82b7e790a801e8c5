/*
 * Starts an image source for the owner's photo. Item 0 opens a gallery chooser whose result comes
 * back with request code 200, and item 1 calls launchCameraCapture. Any other index is ignored,
 * and no permission is checked here.
 */
package com.zalvorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class AccidentInfoPhotoDialogListener implements android.content.DialogInterface.OnClickListener
{
    final AccidentInfo owner;
    
    AccidentInfoPhotoDialogListener(AccidentInfo accident_info) {
        owner = accident_info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == 0) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            owner.startActivityForResult(Intent.createChooser(intent, "Select photo"), 200);
        } else if(which == 1)
            owner.launchCameraCapture();
    }
}
