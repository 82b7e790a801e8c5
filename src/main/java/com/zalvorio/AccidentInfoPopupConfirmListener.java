/*
 * Dismisses the popup first, then asks the owner to show the photo source dialog, so the popup is
 * closed before the next dialog appears.
 */
package com.zalvorio;

import android.view.View;
import android.widget.PopupWindow;

class AccidentInfoPopupConfirmListener implements android.view.View.OnClickListener
{
    final PopupWindow popupWindow;
    final AccidentInfo owner;

    AccidentInfoPopupConfirmListener(AccidentInfo accident_info, PopupWindow popupwindow) {
        owner = accident_info;
        popupWindow = popupwindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
        owner.showPhotoSourceDialog();
    }
}
