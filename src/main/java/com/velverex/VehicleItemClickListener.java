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
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        DealershipApplication.setVehicleImagePath("");
        Intent localIntent = new Intent(this.profile.getBaseContext(), VehicleProfileForm.class);
        // ids is indexed by list position, so it must keep the same order as the adapter's rows.
        localIntent.putExtra("vid", this.profile.ids[paramInt]);
        // The position is passed as a string; for example, row 3 becomes "3".
        localIntent.putExtra("pos", "" + paramInt);
        this.profile.startActivityForResult(localIntent, 111);
    }
}
