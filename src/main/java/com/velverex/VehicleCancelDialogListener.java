/*
 * Dialog button handler for the vehicle profile form that cancels the dialog whose button was
 * pressed; only the dialog is touched.
 */
package com.velverex;

import android.content.DialogInterface;

class VehicleCancelDialogListener implements DialogInterface.OnClickListener
{
    final VehicleProfileForm form;
    
    VehicleCancelDialogListener(VehicleProfileForm form)
    {
        this.form = form;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
