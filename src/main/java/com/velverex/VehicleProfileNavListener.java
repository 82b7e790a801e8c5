package com.velverex;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialog button that goes to UserProfile, tagged "vehicleprofile", when no user id exists, and
 * otherwise to a new VehicleProfileForm. Both return under request code 111.
 */
class VehicleProfileNavListener implements DialogInterface.OnClickListener
{
    final VehicleProfileForm form;

    VehicleProfileNavListener(VehicleProfileForm paramVehicleProfileForm)
    {
        this.form = paramVehicleProfileForm;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        Intent localIntent;
        // Without a user id the user profile has to be created first
        if (VehicleProfileNavListener.this.form.userId == null)
        {
            localIntent = new Intent(VehicleProfileNavListener.this.form.getBaseContext(), UserProfile.class);
            localIntent.putExtra("view", "vehicleprofile");
        }
        else
        {
            localIntent = new Intent(VehicleProfileNavListener.this.form.getBaseContext(), VehicleProfileForm.class);
        }
        VehicleProfileNavListener.this.form.startActivityForResult(localIntent, 111);
    }
}
