package com.home;

import android.app.AlertDialog;
import android.view.View;

/**
 * Stores push_noti = 0 in the app's named preferences and closes the dialog without opening any
 * screen.
 */
class DisableNotificationListener implements View.OnClickListener {


	 final Main activity;
	 final AlertDialog dialog;

	 DisableNotificationListener(Main activity,AlertDialog dialog)
	    {
	    	this.activity = activity;
	    	this.dialog=dialog;
	    	
	    }
	    @Override
	    public void onClick(View v)
	    {
	    	//Disable push notification when user blocks this.
	    	Main.setPreferenceInt(activity, "push_noti", 0);
        	dialog.dismiss();
		}
	  }
