/*
 * Opens the vehicle profile form for a tapped list row under request code 111, after resetting the
 * shared vehicle image path to empty. Tapping row 2 sends ids[2] as vid and the string "2" as pos.
 */
package com.velverex;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrarel.DealershipApplication;

class VehicleItemClickListener implements AdapterView.OnItemClickListener
{
    final VehicleProfile profile;
    
    VehicleItemClickListener(VehicleProfile profile)
    {
        this.profile = profile;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        DealershipApplication.setVehicleImagePath("");
        Intent intent = new Intent(this.profile.getBaseContext(), VehicleProfileForm.class);
        intent.putExtra("vid", this.profile.ids[position]);
        intent.putExtra("pos", "" + position);
        this.profile.startActivityForResult(intent, 111);
    }
}
