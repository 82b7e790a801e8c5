/*
 * Positive button of Main's create-profile dialog. It closes the dialog. It opens the user profile
 * form when the activity has no user id, or the vehicle form when the activity's vehicle cursor is
 * empty; otherwise it opens nothing.
 */
package com.home;

import android.content.DialogInterface;
import android.content.Intent;

import com.dorrarel.DealershipApplication;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;

class CreateProfileListener
	    implements DialogInterface.OnClickListener
	  {

		final Main activity;

		CreateProfileListener(Main activity)
	    {
	    	this.activity = activity;
	    	
	    }
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
	      dialog.cancel();

	      Intent intent = null;
	      if (activity.userId == null) {
	        intent = new Intent(activity.getBaseContext(), UserProfile.class);
	      } else {
	        if (activity.cursor.getCount() != 0)
	        {
	          return;
	        }
	        DealershipApplication.setVehicleImagePath("");
	        intent = new Intent(activity.getBaseContext(), VehicleProfileForm.class);
	      }
	      // Started for a result with request code 111, the same code Main uses for the credit web
	      // view.
	      activity.startActivityForResult(intent, 111);
	    }
	  }
