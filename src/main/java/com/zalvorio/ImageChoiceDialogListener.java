package com.zalvorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class ImageChoiceDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final OtherDriverFragment fragment;

    ImageChoiceDialogListener(
            OtherDriverFragment otherdriverinfofragment){
        this.fragment = otherdriverinfofragment;
        
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Item 0 opens the gallery with request code 0, unlike 200 in PhotoChoiceDialogListener.
        // Item 1 captures a photo; the picture paths the other slots hold stay as they are.
        if(which == 0)
        {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fragment.startActivityForResult(Intent.createChooser(intent, "Select photo"), 0);
        } else
        if(which == 1)
        {
            fragment.captureImagePhoto();
        }
    }

}
