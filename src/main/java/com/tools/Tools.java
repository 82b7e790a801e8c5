/*
 * Screen of tool icons: flashlight, collision report, calculator, QR scanner, parking marker and a
 * fuel-price web page. onClick dispatches each icon. The camera and location tools check runtime
 * permissions first: they request them on a first ask or when a rationale applies, and otherwise
 * send the user to the app settings page. Every child screen is started with request code 111, so
 * onActivityResult can close this screen when a child returns RESULT_OK, or reopen the scanner
 * when it asks to scan again. The static torchOn flag and the camera field are read by the scanner
 * and map handlers, which stop and release an open camera before leaving.
 */
package com.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.BaseActivity;
import app.data.DealerDatabaseHelper;
import common.util.AlertDialogHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;

import com.zalvorio.CollisionInfo;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.scanner.CaptureActivity;

import java.io.IOException;

public class Tools extends BaseActivity  implements SurfaceHolder.Callback, View.OnClickListener {
	
	/**
	 * Static, so it is shared by every instance and outlives a recreated activity; openQrScanner,
	 * openParkingMarker and onResume read it.
	 */
	private static boolean torchOn = false;
	private Camera.Parameters cameraParameters = null;
	/**
	 * Drives the flashlight below Android M, where CameraManager.setTorchMode is not available.
	 */
	private final TorchController torchController = new TorchController();

	private Context context;
	
	private RelativeLayout headerLayout, toolsLayout;
	
	private Button backButton;
	private Button homeButton;
	
	private TextView titleText;
	
	private ImageView flashlightOnIcon;
	private ImageView flashlightOffIcon;
	private ImageView collisionIcon;
	private ImageView calculatorIcon;
	private ImageView gasbuddyIcon;
	private ImageView parkingMarkerIcon;
	private ImageView qrScannerIcon;

	private String screenName;

	/**
	 * Legacy camera opened by openCamera when the preview surface is created; releaseCamera nulls
	 * it, so the null checks elsewhere skip a released camera.
	 */
	private Camera camera;

	private SurfaceView previewView;
	
	private SurfaceHolder previewHolder;
	
	private SQLiteDatabase database;
	
	private DealerDatabaseHelper profileQuery;
	/**
	 * Package-private so ProfileDialogClickListener can read them; openCollisionMenu refreshes
	 * both right before it shows the dialog that listener serves.
	 */
	Cursor profileCursor;
	String userId;

	private CrashHandler crashHandler;

	private void showMessageDialog(String message){
		// The dialog is not cancelable, so the user has to choose. The positive button routes by
		// the same user and vehicle state that chose this message, and the negative button only
		// closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Tools.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.welcome));
		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.create_now),new ProfileDialogClickListener(this));
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),new CancelDialogClickListener(this));
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	private void openQrScanner(){
		try{
			DealershipApplication.trackEvent("Qr Scanner Clicked", getResources().getString(R.string.qrscanner_menu_clicked));
			// With the torch flag set, the flag is cleared and any open camera is stopped and
			// released before the scanner starts, so this screen no longer holds the camera.
			if(torchOn){
				torchOn = false;
				flashlightOffIcon.setVisibility(View.VISIBLE);
				if(camera!=null){
					camera.stopPreview();
					releaseCamera();
				}
			}
			Intent qrscanner = new Intent(getBaseContext(), CaptureActivity.class);
			// Code 111 lets a RESULT_SCAN_AGAIN reply come back through onActivityResult and call
			// this method again, looping until the scanner returns something else.
			startActivityForResult(qrscanner,111);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * shouldShowRequestPermissionRationale is false both before the first request and after a
	 * permanent denial, so the first request is told apart: it and a rationale case show the
	 * system prompt, and only a permanent denial goes to the app settings page.
	 */
	private void checkLocationPermission() {
		// Already granted: the map path runs at once, with no prompt.
		if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			openParkingMarker();
		}else if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			if (DealershipApplication.firstPermissionRequest(Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
				// Fine and coarse location are asked for together; the answer is delivered with
				// request code 106.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},
						106);
			} else {
				// Settings is opened first and the toast is shown over it, telling the user what
				// to change there.
				openAppSettings();
				Toast.makeText(this,"Please enable permission in the App settings page" , Toast.LENGTH_LONG).show();
			}
		}
	}

	// request code 3433 turns the flashlight off, 3453 turns it on
	public void onCameraPermissionResult(String permission, Integer requestCode) {
		// This only reads the current grant and never shows the system prompt; the request code
		// decides which flashlight direction runs.
		if (ContextCompat.checkSelfPermission(Tools.this,permission) == PackageManager.PERMISSION_GRANTED) {
			if(requestCode == 3433) {
				turnFlashlightOff();
			}
			if(requestCode == 3453) {
				turnFlashlightOn();
			}
		} else if (ContextCompat.checkSelfPermission(Tools.this,permission) != PackageManager.PERMISSION_GRANTED) {
			// Not granted: the denied path decides whether to send the user to app settings.
			showCameraPermissionDenied(permission, requestCode);
		}
	}

	public void showCameraPermissionDenied(String permission, Integer requestCode) {
		// Only when no rationale should be shown does the user get the toast and the settings
		// page; when a rationale applies, nothing happens here.
		if (!ActivityCompat.shouldShowRequestPermissionRationale(Tools.this, permission)) {
				Toast.makeText(this,"Please enable the Camera permission in the App settings page to use Flashlight" , Toast.LENGTH_LONG).show();
				openAppSettings();
		}
	}

	
	private void openCollisionMenu(){
		// Reads user_id fresh on each tap. Example: an id is stored but the cursor count is 0, so
		// the vehicle-profile message shows, and its positive button then opens
		// VehicleProfileForm.
		SharedPreferences userSettings = getSharedPreferences("com.ourisamnchevy", 0);
		userId=userSettings.getString("user_id", null);
		// Queried again rather than reusing the cursor from onCreate, so vehicles added in a child
		// screen since then are counted.
		profileCursor= profileQuery.getVehicles(database);
		if(userId==null){
			showMessageDialog(getResources().getString(R.string.dont_user_profile));
		}else if(profileCursor.getCount()==0){
			showMessageDialog(getResources().getString(R.string.dont_vehicle_profile));
		}else{
			DealershipApplication.trackEvent("Collision Menu Clicked", getResources().getString(R.string.collistion_menu_clicked));
			Intent collisionInfo = new Intent(getBaseContext(), CollisionInfo.class);
			startActivityForResult(collisionInfo, 111);
		}
	}

	private void openParkingMarker() {
		// Checks run in order: network, then Play services, then the GPS provider. Only when all
		// pass does ParkingMarker open.
		if(DealershipApplication.isNetworkAvailable(Tools.this)){
			DealershipApplication.trackEvent("Parking Marker Clicked", getResources().getString(R.string.parking_marker_menu_clicked));
			// Same camera hand-off as the scanner path: stop the preview and free the camera
			// before the map screen starts.
			if(torchOn){
				flashlightOffIcon.setVisibility(View.VISIBLE);
				if(camera!=null){
					camera.stopPreview();
					releaseCamera();
				}
			}
			// context is assigned in onCreate, so this must not run before onCreate has finished.
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// Both Google services checks must pass; otherwise an error dialog replaces the map.
			if(DealershipApplication.hasGoogleMobileServices(Tools.this) && DealershipApplication.isPlayServicesAvailable(Tools.this)){
				if(isGPSEnabled){
					Intent parkingMarker = new Intent(Tools.this, ParkingMarker.class);
					startActivityForResult(parkingMarker, 111);
				}else{
					// GPS off: the dialog offers the location settings instead of opening the map.
					showGpsDisabledDialog();
				}
			}else{
				new AlertDialogHelper().showDialog(Tools.this, getResources().getString(R.string.google_play_error),getResources().getString(R.string.google_play_error_two));
			}
		}else{
			new MessageDialog(getBaseContext(), getResources().getString(R.string.no_internet));
		}
	}

	private void releaseCamera(){
		// Nulling the field makes repeated calls, such as from surfaceDestroyed after a tool
		// already released the camera, do nothing.
		if (camera != null){
			camera.release();
			camera = null;
		}
	}

	private void  showGpsDisabledDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Tools.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.gps_disabled)).setMessage(getResources().getString(R.string.gps_alert))
				.setCancelable(false).setPositiveButton(getResources().getString(R.string.enable_gps),new LocationSettingsClickListener(this));
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel),new CancelDialogClickListener(this));
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

		// The message view exists only after show() has built the dialog, so the centering has to
		// come after show.
		TextView messageText = (TextView)alert.findViewById(android.R.id.message);
		messageText.setGravity(Gravity.CENTER);
	}

	@Override
	public void openAppSettings() {
		// The package: URI of this app opens its own details page, where the user can grant denied
		// permissions.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void requestFlashlightOn() {
		// From Android M permissions are granted at run time, so the request goes through the
		// permission check with code 3453; older versions grant at install and switch directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			onCameraPermissionResult(Manifest.permission.CAMERA,Integer.valueOf(3453));
		} else {
			turnFlashlightOn();
		}
	}

	public void turnFlashlightOn() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				// Uses the first id from getCameraIdList. An empty list throws, and that is caught
				// and logged like any camera access error.
				String cameraId = camManager.getCameraIdList()[0];
				camManager.setTorchMode(cameraId, true);
			} else {
				// Below M, the torch is switched through the legacy controller instead.
				torchController.turnOn();
			}
		} catch (Exception e) {
			Log.e("Exception", String.valueOf(e));
		}
	}

	public void requestFlashlightOff() {
		// Same routing as requestFlashlightOn, with code 3433 for off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			onCameraPermissionResult(Manifest.permission.CAMERA,Integer.valueOf(3433));
		} else {
			turnFlashlightOff();
		}
	}
	
	public void turnFlashlightOff() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
				// Same first-id choice as turnFlashlightOn, so on and off address the same camera.
				String cameraId = camManager.getCameraIdList()[0];
				camManager.setTorchMode(cameraId, false);
			} else {
				torchController.turnOff();
			}
		} catch (Exception e) {
			Log.i("Exception", String.valueOf(e));
		}
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: the calculator's home button returns RESULT_OK, so this screen finishes too and
		// the user lands below it; its back button returns RESULT_CANCELED, and this screen stays.
		if(resultCode == Activity.RESULT_OK && requestCode == 111){
			finish();
		}else if(resultCode == CaptureActivity.RESULT_SCAN_AGAIN && requestCode == 111){
			openQrScanner();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the analytics dimension that onCreate set for this screen before leaving.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and home both track their event and then go back, so both just close this screen.
		case R.id.back:
			DealershipApplication.trackEvent("Back Pressed", getResources().getString(R.string.back_clicked));
			onBackPressed();
			break;
			
		case R.id.home:
			DealershipApplication.trackEvent("Home Pressed", getResources().getString(R.string.home_clicked));
			onBackPressed();
			break;

		// The off icon is the one shown while the light is off, so tapping it turns the light on.
		// Icons swap only when the device reports a flash.
		case R.id.flashlights_off:
			if (ContextCompat.checkSelfPermission(Tools.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
					flashlightOnIcon.setVisibility(View.VISIBLE);
					flashlightOffIcon.setVisibility(View.INVISIBLE);
					requestFlashlightOn();
				}
			}else if (ContextCompat.checkSelfPermission(Tools.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// Without permission, CAMERA is requested with code 103 on a first ask or when a
				// rationale applies; otherwise the user is sent to settings.
				if (DealershipApplication.firstPermissionRequest(Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(Tools.this,Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,},
							103);
				} else {
					openAppSettings();
					Toast.makeText(this,"Please enable the Camera permission in the App settings page" , Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.flashlights_on:
			// The on icon is shown while lit, so tapping it swaps the icons back and switches off;
			// on M and above, requestFlashlightOff does the permission check.
			flashlightOffIcon.setVisibility(View.VISIBLE);
			flashlightOnIcon.setVisibility(View.INVISIBLE);
			requestFlashlightOff();
			break;

		case R.id.collision_icon:
			// The grant check looks only at CAMERA, while the request below asks for CAMERA and
			// storage together.
			if (ContextCompat.checkSelfPermission(Tools.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				openCollisionMenu();
			}else if (ContextCompat.checkSelfPermission(Tools.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (DealershipApplication.firstPermissionRequest(Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(Tools.this,Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
							103);
				} else {
					openAppSettings();
					Toast.makeText(this,"Please enable the Camera and Storage permission in the App settings page" , Toast.LENGTH_LONG).show();
				}
			}

			break;

		case R.id.calculator:
			DealershipApplication.trackEvent("Calculate Clicked", getResources().getString(R.string.calculate));
			// ToolsCalculator finishing with RESULT_OK also closes this screen through
			// onActivityResult.
			Intent calculator = new Intent(this,ToolsCalculator.class);
			startActivityForResult(calculator, 111);
			break;

		case R.id.qr_scanner_icon:
			if (ContextCompat.checkSelfPermission(Tools.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				DealershipApplication.trackEvent("Qr Scanner Clicked", getResources().getString(R.string.qrscanner_menu_clicked));
				openQrScanner();
			}else if (ContextCompat.checkSelfPermission(Tools.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				if (DealershipApplication.firstPermissionRequest(Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(Tools.this,Manifest.permission.CAMERA)) {
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
							103);
				} else {
					openAppSettings();
					Toast.makeText(this,"Please enable the Camera permission in the App settings page" , Toast.LENGTH_LONG).show();
				}
			}
			break;

		case R.id.parking_marker:
			// The whole permission and availability chain for the map starts here.
			checkLocationPermission();
			break;

		case R.id.gasbuddy:
			// The web tool needs a connection; its page address and title are passed to MyWebView
			// as extras.
			if(DealershipApplication.isNetworkAvailable(Tools.this)){
				Intent gasbuddy = new Intent(getBaseContext(), MyWebView.class);
				gasbuddy.putExtra("website", getResources().getString(R.string.gasbuddy_website));
				gasbuddy.putExtra("title", getResources().getString(R.string.gasbuddy));
				startActivityForResult(gasbuddy, 111);
			}else{
				new MessageDialog(getBaseContext(), getResources().getString(R.string.no_internet));
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every view lookup below depends on this layout being set first.
		setContentView(R.layout.tools);
		
		LinearLayout linearTwo=(LinearLayout)findViewById(R.id.lineartwo);
		linearTwo.setVisibility(View.GONE);

	    previewView = (SurfaceView) findViewById(R.id.PREVIEW);
		screenName=getResources().getString(R.string.tools_screen_clicked);
		DealershipApplication.setCustomDimension(screenName);

		backButton=(Button)findViewById(R.id.back);
		homeButton=(Button)findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		headerLayout=(RelativeLayout)findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_bg_tools);
		titleText=(TextView)findViewById(R.id.title);
		toolsLayout=(RelativeLayout)findViewById(R.id.rl_tools);
		titleText.setText(getResources().getString(R.string.tools));
		// Must be assigned before getDatabase and before openParkingMarker uses it.
		context=this;

		crashHandler = new CrashHandler(this);
		// This handler is process-wide, so it replaces the default handler for every thread, not
		// only this screen's.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		database = DealershipApplication.getDatabase(context);
		profileQuery = DealershipApplication.getDbHelper(context);
		// Initial vehicle query; openCollisionMenu runs the query again before each use.
		profileCursor= profileQuery.getVehicles(database);

		collisionIcon=(ImageView)findViewById(R.id.collision_icon);
		flashlightOnIcon=(ImageView)findViewById(R.id.flashlights_on);
		flashlightOffIcon=(ImageView)findViewById(R.id.flashlights_off);
		// The screen starts in the light-off state: the off icon is visible and the on icon is
		// gone.
		flashlightOffIcon.setVisibility(View.VISIBLE);
		flashlightOnIcon.setVisibility(View.GONE);
		calculatorIcon=(ImageView)findViewById(R.id.calculator);
		parkingMarkerIcon=(ImageView)findViewById(R.id.parking_marker);
		qrScannerIcon=(ImageView)findViewById(R.id.qr_scanner_icon);
		gasbuddyIcon=(ImageView)findViewById(R.id.gasbuddy);

		flashlightOnIcon.setOnClickListener(this);
		collisionIcon.setOnClickListener(this);
		flashlightOffIcon.setOnClickListener(this);
		flashlightOnIcon.setOnClickListener(this);
		calculatorIcon.setOnClickListener(this);
		qrScannerIcon.setOnClickListener(this);
		parkingMarkerIcon.setOnClickListener(this);
		gasbuddyIcon.setOnClickListener(this);

		// The back button is hidden, but the header's home button still closes the screen.
		backButton.setVisibility(View.INVISIBLE);
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the analytics dimension even when the screen ends without going through back.
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With the torch flag set, the icons are reset to the off state on every return to this
		// screen.
		if(torchOn){
			flashlightOffIcon.setVisibility(View.VISIBLE);
			flashlightOnIcon.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen view is tracked after onCreate has set the custom dimension.
		DealershipApplication.trackScreenView();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder previewHolder) {
		this.previewHolder = previewHolder;
		openCamera();
		try {
			camera.setPreviewDisplay(this.previewHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The preview is stopped before release, and the holder is cleared so a later openCamera
		// does not reuse a dead surface.
		if(camera != null){
			camera.stopPreview();}
			previewHolder = null;
			releaseCamera();
	}

	public void openCamera()
	{
		try{
			// Camera.open() without an id opens the first back-facing camera; errors are only
			// printed, and the parameters are cached for later use.
			camera = Camera.open();
			camera.setPreviewDisplay(previewHolder);
			cameraParameters = camera.getParameters();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
