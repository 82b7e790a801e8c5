/*
 * Hosts two fragment tabs, RequestForAppointment and ServiceFeedback, under a title bar with a
 * home button and a call-service-center button. The call button is visible only when the launching
 * intent carries service_no. Tapping it runs the CALL_PHONE permission flow across onClick and
 * onRequestPermissionsResult before callServiceCenter dials that number. Home sets RESULT_OK and
 * finishes, which ServiceReminder reads to open Main.
 */
package com.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.dealer.MessageDialog;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

public class ServiceTabController extends FragmentActivity implements
		TabHost.OnTabChangeListener, View.OnClickListener {
	private FragmentTabHost tabHost;
	private String feedbackScName;
	private Button service_centerbutton;
	private Button home;
	private TextView titlebar;
	private DealershipApplication app;
	private Intent myIntent;
	private String serviceNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_fragment_tab_host);
		// app is used here only to apply the font to the title.
		app = (DealershipApplication) getApplicationContext();
		myIntent = getIntent();
		
		titlebar = (TextView) findViewById(R.id.title);
		titlebar.setText(getResources().getString(R.string.service));

		feedbackScName=getString(R.string.service_feedback_screen);
		DealershipApplication.setCustomDimension("Service Screen");
		service_centerbutton = (Button)findViewById(R.id.service_centerbutton);
		service_centerbutton.setOnClickListener(this);
		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setGravity(Gravity.LEFT);
		home.setOnClickListener(this);
		// Without a service_no extra the button is gone and serviceNo stays null, so a tap cannot
		// reach the call path.
		if (myIntent != null) {
			
			if (myIntent.hasExtra("service_no")) {
				service_centerbutton.setVisibility(View.VISIBLE);
				serviceNo = myIntent.getStringExtra("service_no");
			}else{
				service_centerbutton.setVisibility(View.GONE);
			}
			
		}

		
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before addTab; each tab's fragment is placed in R.id.realtabcontent.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		app.applyFontToTextViews(new TextView[]{titlebar});

		// Each tab's tag and its label are the same localized string, and its fragment is created
		// from the class with no arguments.
		tabHost.addTab(
				tabHost.newTabSpec(
						getResources().getString(R.string.request_appointment))
						.setIndicator(
								createTabIndicator(tabHost.getContext(),
										getResources().getString(
												R.string.request_appointment))),
				RequestForAppointment.class, null);
		tabHost.addTab(
				tabHost.newTabSpec(getResources().getString(R.string.feedback))
						.setIndicator(
								createTabIndicator(tabHost.getContext(),
										getResources().getString(
												R.string.feedback))),
				ServiceFeedback.class, null);
			
		tabHost.setOnTabChangedListener(this);	
		
	}

	/**
	 * Inflates the news_tab layout without a parent and centers the title in its text view, giving
	 * one indicator view per tab.
	 */
	private static View createTabIndicator(Context context, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_tab,
				null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setGravity(Gravity.CENTER);
		textView.setText(title);
		return view;
	}

	/**
	 * Tab changes need no handling here; the listener is registered but the method is empty.
	 */
	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
		
	}
	
	private void callServiceCenter()
	{
		
		 // Without a SIM no call is attempted, and a message dialog shows the no-SIM text instead.
		 if (DealershipApplication.hasSimCard(this)) {
			DealershipApplication.trackEvent("Call Made From Service", getResources().getString(R.string.service_screen_call_btn));
			// ACTION_CALL dials immediately and needs CALL_PHONE, which onClick checks, or
			// onRequestPermissionsResult sees granted, before calling here.
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// serviceNo goes straight into the tel: URI.
			callIntent.setData(Uri.parse("tel:" + serviceNo));
			startActivity(callIntent);
	}else{
		new MessageDialog(ServiceTabController.this, getResources().getString(R.string.no_sim));
	}
	}
	
	/**
	 * Opens this app's system details page, where the permission can be granted by hand; NEW_TASK
	 * starts it in its own task.
	 */
	public void openAppSettings() {
	    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
	            Uri.fromParts("package", getPackageName(), null));
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			DealershipApplication.trackEvent("Home Pressed", getResources()
					.getString(R.string.home_clicked));
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.service_centerbutton:
			// The first tap requests the permission, and so does a tap after a plain denial.
			// After a permanent denial shouldShowRequestPermissionRationale is false, so app
			// settings open instead. A grant places the call in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
      		  if (DealershipApplication.firstPermissionRequest(Manifest.permission.CALL_PHONE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
  				// 100 is the request code that onRequestPermissionsResult matches.
  				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 100);
  			} else {
  				openAppSettings();
  				Toast.makeText(this, "Please enable the Call permission in the App settings page", Toast.LENGTH_LONG).show();
  			}
  		} else {
  			// The permission is already held, so the call goes ahead at once.
  			callServiceCenter();
  		
  		}
			
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 100 is the call button's request: once granted, the call it asked for is placed.
		if (requestCode == 100 && ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			// The check reads the current permission state rather than grantResults, so a denial
			// or a cancelled request does nothing.
			callServiceCenter();
		}
	}
}
