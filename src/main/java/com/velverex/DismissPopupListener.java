/*
 * Click handler that dismisses the popup window it was built with. The click uses only the window,
 * not the form passed with it.
 */
package com.velverex;

import android.view.View;
import android.widget.PopupWindow;

class DismissPopupListener implements View.OnClickListener
{
    final VehicleProfileForm form;
    final PopupWindow window;
    
    DismissPopupListener(VehicleProfileForm form, PopupWindow window)
    {
        this.form = form;
        this.window = window;
    }
    
    @Override
    public void onClick(View v)
    {
        this.window.dismiss();
    }
}
