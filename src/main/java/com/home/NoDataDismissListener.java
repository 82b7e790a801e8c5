/*
 * Negative button of the sync-now prompt: it closes the prompt and shows the no-data message,
 * because the information screen needs dealer rows that were not synced.
 */
package com.home;

import android.content.DialogInterface;

import app.dealer.MessageDialog;

import com.dorrarel.R;

class NoDataDismissListener
	    implements DialogInterface.OnClickListener
	  {

		final Main activity;

		NoDataDismissListener(Main activity)
	    {
	    	this.activity = activity;
	    	
	    }
	    @Override
	    public void onClick(DialogInterface dialog, int which)
	    {
	      dialog.dismiss();
	      new MessageDialog(activity, activity.getResources().getString(R.string.no_data_error));
	    }
	  }
