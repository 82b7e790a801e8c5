/*
 * On click, closes the popup given to the constructor, then calls chooseImageSource on the
 * Other_Driver_Info fragment, so the popup is gone before that call runs.
 */
package com.zalvorio;

import android.view.View;
import android.widget.PopupWindow;

class OtherDriverPopupDismissSaveListener
    implements android.view.View.OnClickListener
{

    final Other_Driver_Info fragment;
    final PopupWindow popup;

    OtherDriverPopupDismissSaveListener(
            Other_Driver_Info other_driver_info, PopupWindow popupwindow)
    {
        this.fragment = other_driver_info;
        popup = popupwindow;
        
    }

    @Override
    public void onClick(View view)
    {
        popup.dismiss();
        fragment.chooseImageSource();
    }

}
