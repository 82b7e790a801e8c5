package com.zalvorio;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener
    implements android.view.View.OnClickListener
{

    final OtherDriverInfoFragment fragment;
    final PopupWindow popup;

    PopupDismissListener(
            OtherDriverInfoFragment otherdriverinfofragment, PopupWindow popupwindow){
        this.fragment = otherdriverinfofragment;
        popup = popupwindow;
        
    }

    @Override
    public void onClick(View view)
    {
        // Only closes the popup; the stored fragment is not used here.
        popup.dismiss();
    }

}
