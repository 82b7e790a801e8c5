/*
 * Runs after a dealer-info sync result has been parsed: it recounts the basicinfo rows, records an
 * analytics event when any exist, and otherwise shows the no-data message.
 */
package com.home;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import app.dealer.MessageDialog;

class DelayedInfoRunnable implements Runnable
	  {

		final Main activity;

		DelayedInfoRunnable(Main activity)
	    {
	    	this.activity = activity;
	    	
	    }
	    @Override
	    public void run()
	    {
	      int count = activity.database.countRows("basicinfo");
	      if (count != 0)
	      {
	        String tag = "button_click";
	        String message = activity.getResources().getString(
	        		R.string.information_menu_clicked);
	        DealershipApplication.trackEvent(tag, message);
	      }
	      else {
	        new MessageDialog(activity, activity.getResources().getString(R.string.no_data_error));
	      }
	    }
	  }
