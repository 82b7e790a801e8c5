/*
 * On click, closes the popup given to the constructor, then calls showImageSourceDialog on the
 * OtherDriverFragment, so the popup is gone before that call runs.
 */
package com.zalvorio;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissSaveListener
    implements android.view.View.OnClickListener
{

    final OtherDriverFragment fragment;
    final PopupWindow popup;

    PopupDismissSaveListener(
            OtherDriverFragment otherdriverinfofragment, PopupWindow popupwindow)
    {
        this.fragment = otherdriverinfofragment;
        popup = popupwindow;
        
    }

    @Override
    public void onClick(View view)
    {
        popup.dismiss();
        fragment.showImageSourceDialog();
    }

}
