package com.zalvorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class PhotoChoiceDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final OtherDriverFragment fragment;

    PhotoChoiceDialogListener(
            OtherDriverFragment otherdriverinfofragment){
        this.fragment = otherdriverinfofragment;
        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Item 0 opens the gallery picker with request code 200. Item 1 starts camera capture; the
        // picture paths the other slots hold stay as they are. Other indices do nothing.
        if(which == 0)
        {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fragment.startActivityForResult(Intent.createChooser(intent, "Select photo"), 200);
        } else
        if(which == 1)
        {
            fragment.captureAttachmentPhoto();
        }
    }

}
