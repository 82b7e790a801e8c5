package com.zalvorio;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import com.dorrarel.DealershipApplication;

class PhotoChoiceDialogListener
    implements android.content.DialogInterface.OnClickListener
{

    final OtherDriverFragment fragment;

    PhotoChoiceDialogListener(
            OtherDriverFragment otherdriverinfofragment){
        this.fragment = otherdriverinfofragment;
        
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Item 0 opens the gallery picker with request code 200. Item 1 clears dealer phone, fax
        // and email, then starts camera capture. Other indices do nothing.
        if(i == 0)
        {
            Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            fragment.startActivityForResult(Intent.createChooser(intent, "Select photo"), 200);
        } else
        if(i == 1)
        {
            DealershipApplication.setDealerPhone(null);
            DealershipApplication.setDealerFax(null);
            DealershipApplication.setDealerEmail(null);
            fragment.captureAttachmentPhoto();
        }
    }

}
