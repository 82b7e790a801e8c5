/*
 * Closes the popup window given to the constructor whenever the view this listener is set on is
 * clicked.
 */
package com.zalvorio;

import android.view.View;
import android.widget.PopupWindow;

class OtherDriverPopupDismissListener
    implements android.view.View.OnClickListener
{

    final Other_Driver_Info fragment;
    final PopupWindow popup;

    OtherDriverPopupDismissListener(
            Other_Driver_Info other_driver_info, PopupWindow popupwindow)
    {
        this.fragment = other_driver_info;
        popup = popupwindow;
        
    }

    @Override
    public void onClick(View view)
    {
        popup.dismiss();
    }

}
