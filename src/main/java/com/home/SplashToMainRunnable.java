package com.home;

import android.content.Intent;

/**
 * Opens Main after the splash delay. finish removes the splash from the back stack, so Back leaves
 * the app from Main.
 */
class SplashToMainRunnable implements Runnable
	  {

		final Splash splash;

		SplashToMainRunnable(Splash splash)
	    {
	    	this.splash = splash;
	    	
	    }
	    @Override
	    public void run()
	    {
		        /* Create an intent that will start the main activity. */
		        Intent mainIntent = new Intent(splash, Main.class);
		        splash.startActivity(mainIntent);

		        /* Finish splash activity so user cant go back to it. */
		        splash.finish();
	    }
	  }
