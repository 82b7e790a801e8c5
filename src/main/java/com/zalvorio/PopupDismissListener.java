/*
 * Closes the popup window given to the constructor whenever the view this listener is set on is
 * clicked.
 */
package com.zalvorio;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener
    implements android.view.View.OnClickListener
{

    final OtherDriverFragment fragment;
    final PopupWindow popup;

    PopupDismissListener(
            OtherDriverFragment otherdriverinfofragment, PopupWindow popupwindow){
        this.fragment = otherdriverinfofragment;
        popup = popupwindow;
        
    }

    @Override
    public void onClick(View view)
    {
        popup.dismiss();
    }

}
