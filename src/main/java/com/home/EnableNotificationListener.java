package com.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.velverex.UserProfile;

/**
 * Stores push_noti = 1 in the app's named preferences, closes the dialog, then opens the user
 * profile so notifications can be registered.
 */
class EnableNotificationListener implements View.OnClickListener {

	 final Main activity;
	 final AlertDialog dialog;

	 EnableNotificationListener(Main activity,AlertDialog dialog)
    {
    	this.activity = activity;
    	this.dialog=dialog;
    	
    }
    @Override
    public void onClick(View v)
    {
    	//Enable push notification when user allows this.
    	Main.setPreferenceInt(activity, "push_noti", 1);
    	dialog.dismiss();
    	Intent intent = new Intent(activity, UserProfile.class);
		activity.startActivity(intent);
	}
  }
