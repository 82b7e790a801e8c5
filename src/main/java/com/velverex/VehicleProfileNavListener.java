/*
 * Decides where a dialog button leads from the vehicle profile form. With no user id it opens
 * UserProfile marked view=vehicleprofile; otherwise it opens a new VehicleProfileForm with no
 * extras. Both start under request code 111.
 */
package com.velverex;

import android.content.DialogInterface;
import android.content.Intent;

class VehicleProfileNavListener implements DialogInterface.OnClickListener
{
    final VehicleProfileForm form;

    VehicleProfileNavListener(VehicleProfileForm form)
    {
        this.form = form;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent;
        // Without a user id the user profile has to be created first
        if (this.form.userId == null)
        {
            intent = new Intent(this.form.getBaseContext(), UserProfile.class);
            intent.putExtra("view", "vehicleprofile");
        }
        else
        {
            intent = new Intent(this.form.getBaseContext(), VehicleProfileForm.class);
        }
        this.form.startActivityForResult(intent, 111);
    }
}
