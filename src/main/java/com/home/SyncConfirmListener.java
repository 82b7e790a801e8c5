/*
 * Positive button of the sync-now prompt. After closing it, and only when loadOnConfirm is true,
 * it starts a dealer-info SyncTask whose result returns to Main.onDataLoaded, or it shows a
 * no-internet message when offline.
 */
package com.home;

import android.content.DialogInterface;

import app.dealer.MessageDialog;
import app.dealer.SyncTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

class SyncConfirmListener
	    implements DialogInterface.OnClickListener
	  {

		final Main activity;
		/**
		 * When false, the button only closes the dialog.
		 */
		final boolean loadOnConfirm;

	    SyncConfirmListener(Main activity,boolean loadOnConfirm)
	    {
	    	this.activity = activity;
	    	this.loadOnConfirm=loadOnConfirm;
	    }
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
	      dialog.dismiss();
	      if (loadOnConfirm)
	      {
	        boolean hasConnection = DealershipApplication.isNetworkAvailable(activity);
	        if (hasConnection)
	        {
	        	SyncTask syncDealerInfo = new SyncTask(activity, activity, true);
	          syncDealerInfo.execute(new String[0]);
	        }
	        else
	        {
	          new MessageDialog(activity, activity.getResources().getString(R.string.no_internet));
	        }
	      }
	    }
	  }
