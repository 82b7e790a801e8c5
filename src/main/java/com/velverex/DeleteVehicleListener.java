/*
 * Handles the confirm button of a vehicle delete dialog. With a network, it sets the form's
 * deleteMode to 1 and builds a JSON delete request. The request holds the vehicle id from the form
 * cursor's current row, the dealer id resource and the form's user id. It is sent through a
 * WebServiceTask that reports to the form's listener, and only when the preferences contain a
 * user_id key. Without a network, a no-internet message is shown instead.
 */
package com.velverex;

import android.content.DialogInterface;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

class DeleteVehicleListener implements DialogInterface.OnClickListener
{
    final VehicleProfileForm form;
    
    DeleteVehicleListener(VehicleProfileForm form)
    {
        this.form = form;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (DealershipApplication.isNetworkAvailable(this.form))
        {
        	this.form.deleteMode = 1;
            JSONObject profile = new JSONObject();
            try
            {
                profile.put("webservice", DealershipApplication.deleteVehicleProfileAction);
                profile.put("vehicleId", this.form.cursor.getString(this.form.cursor.getColumnIndex("vehicleid")));
                profile.put("dealerId", this.form.getResources().getString(R.string.dealer_id));
                profile.put("userId", this.form.userId);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // deleteMode stays 1 even when no user_id is stored and nothing is sent.
            if (this.form.preferences.contains("user_id"))
                new WebServiceTask(this.form.context, this.form.listener).execute(profile.toString());
        }
        else
        	new MessageDialog(this.form, this.form.getResources().getString(R.string.no_internet));
    }
}
