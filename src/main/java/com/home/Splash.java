/*
 * Splash screen that asks for seven runtime permissions and then, after a three-second delay,
 * hands over to Main. On Android M and later, checkPermissions requests each permission not yet
 * granted and waits for onRequestPermissionsResult, which schedules the launch whatever the user
 * chose. When all are already granted, or on older versions, the launch is scheduled at once.
 * SplashToMainRunnable opens Main and finishes this activity.
 */
package com.home;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import app.BaseActivity;

import com.dorrarel.R;

import java.util.ArrayList;
import java.util.List;

public class Splash extends BaseActivity {
	private Context context;
	boolean permissionsChecked=false;

	private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.READ_CALENDAR,
			Manifest.permission.CALL_PHONE,
			Manifest.permission.READ_CONTACTS};

	/**
	 * Returns true only when every listed permission is granted; otherwise it requests just the
	 * missing ones. For example, if only CAMERA and CALL_PHONE are missing, the request holds
	 * those two.
	 */
	private boolean ensurePermissions(Activity context, int requestCode) {
		boolean allGranted = true;
		List<String> permissionsToRequest = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission)
					!= PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				permissionsToRequest.add(permission);
			}
		}

		if (!allGranted) {
			ActivityCompat.requestPermissions(context, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
					requestCode);
		}
		return allGranted;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 2909:
				//If permission is cancelled the result array is empty.
				onPermissionResult(grantResults);
				break;

		}
	}

	private void scheduleLaunch(){
		final Handler handler = new Handler();
		// The Runnable will be used when the 3 seconds delay is over.
		handler.postDelayed(new SplashToMainRunnable(Splash.this), 3000);
	}

	/**
	 * Only the first result is logged, and the launch is scheduled either way, so a denial does
	 * not keep the user on the splash screen.
	 */
	public void onPermissionResult(int[] results) {
		Log.e("Permission", results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED ? "Granted" : "Denied");
		scheduleLaunch();
	}

	public boolean checkPermissions(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if(ensurePermissions(this, 2909)){

				Log.v("Permission is granted1","Permission is granted2");
				scheduleLaunch();
				return true;
			}
			else {
				return false;
			}
		}else{

			Log.v("Permission is granted3","Permission is granted");

			scheduleLaunch();
			return true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.splash); //This is your splash XML
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("Loading...");


		if(permissionsChecked)
		{
			scheduleLaunch();
		}else
		{
			checkPermissions();

		}
	}
}
