/*
 * Shows a dealer on a Google map and turns a tap on the dealer marker's info window into a
 * directions page. onCreate reads the dealer name, address and coordinates from the launch intent,
 * asks for the map asynchronously and connects a fused-location client, and onMapReady then places
 * the marker and its listener. A tap checks the network, takes the user's position from the map's
 * location layer or the stored onLocationChanged fix, and reverse-geocodes it through JsonFetcher,
 * whose onResults callback passes the first formatted_address to openDirections. openDirections
 * opens MyWebView with request code 111, and an OK result from it finishes this screen with OK
 * too. Back and home finish with CANCELED or OK, and the location client is disconnected on back
 * and on destroy.
 */
package com.nornerex;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dealer.CrashHandler;
import app.dealer.JsonFetcher;
import app.dealer.MessageDialog;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.tools.MyWebView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealerLocation extends FragmentActivity implements View.OnClickListener,
	GoogleMap.OnInfoWindowClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener,
	OnMapReadyCallback, JsonFetcher.JsonCallback {
	
	private TextView titleView;
	private RelativeLayout headerLayout;
	private Button directionsButton, backButton,homeButton;
	/**
	 * Latest fix passed to onLocationChanged; fetchUserLocation falls back to it when the map's
	 * location layer has none, and it stays null until a fix arrives.
	 */
	private Location userLocation;
	private LocationRequest locationRequest;
	private int updateInterval = 0;
	private int fastestInterval = 0;
	private GoogleApiClient locationClient;
	private DealershipApplication app;
	private Intent launchIntent;
	private String dealerName, dealerAddress, screenName;
	/**
	 * Null unless the intent carries dealer_location; onMapReady uses that to choose between
	 * centring on the dealer and using the fixed fallback coordinates.
	 */
	LatLng dealerLatLng;
	private MapFragment mapFragment;
	private GoogleMap googleMap;
	private CrashHandler exceptionHandler;
	/**
	 * formattedAddress holds the reverse-geocoded start address set by onResults, reset to ""
	 * whenever the lookup fails or returns no formatted_address.
	 */
	private String directionsUrl, formattedAddress = "";
	
	/**
	 * Builds a maps URL from the start address and dealerAddress and opens it in MyWebView. Each
	 * side is URL-encoded and left out of the query when empty: "12 Oak Ave" becomes "12+Oak+Ave",
	 * and an empty start leaves only daddr. Request code 111 is the one onActivityResult checks,
	 * and any exception thrown before startActivityForResult is only printed, so no page opens.
	 */
	private void openDirections(String formattedAddress) {
		try {
			if (!TextUtils.isEmpty(formattedAddress) && !TextUtils.isEmpty(dealerAddress)) {
				directionsUrl = "http://maps.google.com/maps?saddr=" +
						URLEncoder.encode(formattedAddress, "UTF-8") +
							"&daddr=" +
							URLEncoder.encode(dealerAddress, "UTF-8");
			} else if (TextUtils.isEmpty(formattedAddress)){
				directionsUrl = "http://maps.google.com/maps?" +
						"&daddr=" +
						URLEncoder.encode(dealerAddress, "UTF-8");
			} else if (TextUtils.isEmpty(dealerAddress)){
				directionsUrl = "http://maps.google.com/maps?" +
						"&saddr=" +
						URLEncoder.encode(formattedAddress, "UTF-8");
			} else {
				directionsUrl = "http://maps.google.com/maps?saddr=" +
						formattedAddress + "&daddr=" +
							dealerAddress;
			}
		
		Intent webIntent = new Intent(getBaseContext(),
				MyWebView.class);
		webIntent.putExtra("from", "info");
		webIntent.putExtra("website", directionsUrl);
		webIntent.putExtra("title", getResources().getString(R.string.direction));
		startActivityForResult(webIntent, 111);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	
	/**
	 * Appends one line to log/DealerLocation.txt under an app-named folder on external storage. It
	 * does nothing unless storage is mounted. message follows the timestamp with no separator.
	 */
	private void writeLog(String message){
		{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
		)
		  {
			try {
				File sdCard = Environment.getExternalStorageDirectory();
				String timeString = DateFormat.getDateTimeInstance().format(new Date());

				// The folder is <external storage>/<app_name>/log; mkdirs also creates any missing
				// parent folders on first use.
				File dir = new File (sdCard.getAbsolutePath() + "/" + getResources().getString(R.string.app_name)+ "/log");
				if(!dir.exists())
				{
					dir.mkdirs();
				}

				File file = new File(dir, "DealerLocation.txt");
				// FileWriter opened with append set to true keeps earlier entries, and newLine
				// ends each entry.
				BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
				buf.append("Marking Location Log at::" + timeString + message);
				buf.newLine();

				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
	}
	/**
	 * Resolves the user's position and starts the reverse-geocode request whose reply arrives in
	 * onResults. It prefers the map's location layer, then userLocation; with neither, directions
	 * open with no start address. Any exception, such as googleMap still being null, also ends in
	 * openDirections("").
	 */
	private void fetchUserLocation() {
		try {
			LatLng userLatLng = null;
			writeLog("Inside Trying to get User Location::");
            // First try to get latest location from maps fragment.
            Location userLoc = googleMap.getMyLocation();
            if (userLoc != null) {
            	writeLog("Inside we got User Location::from Default Google Map::");
                userLatLng = new LatLng(userLoc.getLatitude(),
                        userLoc.getLongitude());
            } else if (userLocation != null) { // Try to get the previously updated location.
            	writeLog("Inside we got User Location::from Location Class::");
                userLatLng = new LatLng(userLocation.getLatitude(),
                        userLocation.getLongitude());
            }else{
            	writeLog("Inside we could not get User Location::");
            }
            if(userLatLng!=null){
            
            // Example: at 40.5,-74.25 the URL is the location_address resource followed by
            // "40.5,-74.25&sensor=false"; JsonFetcher is asked for the "results" array, which it
            // hands to onResults.
            String url = getResources().getString(R.string.location_address)+
			userLatLng.latitude + "," + userLatLng.longitude + "&sensor=false";
		
			new JsonFetcher(this, this, url, "results", true);
            }else{
            	openDirections("");
            }
		} catch (Exception e) {
			e.printStackTrace(); 
			openDirections(""); 
			writeLog("Getting Exception at Get User Present Location::"+e.getMessage());
		}
	}
	
	/**
	 * Same lookup order as fetchUserLocation, but it returns the position, or null when neither
	 * source has one, and starts no request.
	 */
	final LatLng getUserLatLng(){
		LatLng userLatLng = null;
		writeLog("Inside Trying to get User Location::");
        // First try to get latest location from maps fragment.
        Location userLoc = googleMap.getMyLocation();
        if (userLoc != null) {
        	writeLog("Inside we got User Location::from Default Google Map::");
            userLatLng = new LatLng(userLoc.getLatitude(),
                    userLoc.getLongitude());
        } else if (userLocation != null) { // Try to get the previously updated location.
        	writeLog("Inside we got User Location::from Location Class::");
            userLatLng = new LatLng(userLocation.getLatitude(),
                    userLocation.getLongitude());
        }
        return userLatLng;
	}

	@Override
	public void onClick(View v) {
		// -1 marks a view that is neither back nor home, so such clicks track no event and do not
		// finish.
		int resId = -1;
		
		switch (v.getId()) {
		
		case R.id.back:
			// Back reports CANCELED and home reports OK, so the caller can tell which button
			// closed the screen.
			setResult(RESULT_CANCELED);
			resId = R.string.back_clicked;
			break;
		case R.id.home:
			setResult(RESULT_OK);
			resId = R.string.home_clicked;
			break;

		}
		
		
		if (resId != -1) {
			DealershipApplication.trackEvent("button_click",
					getResources().getString(resId));
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_location);
		directionsButton = (Button) findViewById(R.id.btn_show_directions);
		
		app = (DealershipApplication) getApplicationContext();
		screenName = getResources().getString(R.string.dealer_location_screen);
		exceptionHandler = new CrashHandler(this);
		// Replaces the process-wide default handler for uncaught exceptions on every thread, not
		// only for this screen.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);		
		DealershipApplication.setCustomDimension(screenName);		
		launchIntent = getIntent();
		
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);

		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		titleView.setText(getResources().getString(R.string.location));
		headerLayout.setBackgroundResource(R.drawable.top_bg_info);

		app.applyFontToTextViews(titleView, backButton);

		if (launchIntent != null) {
			if (launchIntent.hasExtra("dealername")) {
				dealerName = launchIntent.getStringExtra("dealername");
			}
			if (launchIntent.hasExtra("dealeraddress")) {
				dealerAddress = launchIntent.getStringExtra("dealeraddress");
			}
			if (launchIntent.hasExtra("dealer_location")) {
				Bundle bundle = launchIntent.getBundleExtra("dealer_location");
				// Bundle.getDouble returns 0.0 for a missing key, so a bundle lacking lat or lng
				// gives 0.0 for that coordinate.
				dealerLatLng = new LatLng(bundle.getDouble("lat"),
						bundle.getDouble("lng"));
			}
			
			// The map is requested only when an intent exists; onMapReady runs later, so googleMap
			// stays null until then.
			mapFragment = (MapFragment)getFragmentManager()
			.findFragmentById(R.id.mapView);
					mapFragment.getMapAsync(this);
		}

		
			locationRequest = LocationRequest.create();
			
			locationRequest.setInterval(updateInterval);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			locationRequest.setFastestInterval(fastestInterval);
			// The client carries only the LocationServices API; connect() is asynchronous and
			// reports back through onConnected or onConnectionFailed.
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
			builder.addConnectionCallbacks(this);
			builder.addOnConnectionFailedListener(this);
			builder.addApi(LocationServices.API);
			locationClient = builder.build();
		
		locationClient.connect();
		directionsButton.setOnClickListener(new DirectionClickListener(this));
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		writeLog("Dealer Location : Location Service Connected:::");
		// Same permission guard as onMapReady. This only logs the last known location and requests
		// no updates.
		if (android.support.v4.content.ContextCompat.
				checkSelfPermission(this, android.Manifest.permission.
				ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED &&
				android.support.v4.content.ContextCompat.
				checkSelfPermission(this, android.Manifest.permission.
						ACCESS_COARSE_LOCATION) !=
	                    PackageManager.PERMISSION_GRANTED) {
			return;
		}
		Location currentLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
		if (currentLocation != null) {
			Log.d("currentLocation:", currentLocation.getLongitude() +
					" , " + currentLocation.getLatitude() + " : " +
					currentLocation.getAccuracy());
		}
	}

	@Override
	public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
		// Only failures that carry a resolution get a response, the system resolution screen under
		// request code 20000; other failures are ignored.
		if (result.hasResolution()) {
			try {
			    // Start an Activity that tries to resolve the error
				result.startResolutionForResult(this,
			            20000);
			} catch (IntentSender.SendIntentException e) {
			    // Log the error
			    e.printStackTrace();
			}
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		writeLog("Dealer Location : Location Service onConnectionSuspended:::");
	}

	@Override
	public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
		// The network check comes first because fetchUserLocation makes a web request; offline,
		// only a message dialog appears.
		if (DealershipApplication.isNetworkAvailable(this)) {
			fetchUserLocation();
		} else {
			new MessageDialog(this,
				getResources().getString(R.string.no_internet));
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			writeLog("Dealer Location : ON Location Changed::Location Points:::::::::" + 
			location.getLatitude()+" : "+location.getLongitude());
			// The stored fix becomes fetchUserLocation's fallback, and stopLocationUpdates then
			// disconnects the location client.
			userLocation = location;
			stopLocationUpdates();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onMapReady(GoogleMap map) {
		googleMap = map;
		if (dealerLatLng != null) {
			// Zoom 10 centred on the dealer with no tilt or bearing; the permission return below
			// also skips this camera move.
			CameraPosition cameraPosition = new CameraPosition(dealerLatLng,
				10, 0, 0);
			// Without either location permission, the map gets no location layer, marker or
			// info-window listener.
			if (android.support.v4.content.ContextCompat.
					checkSelfPermission(this, android.Manifest.permission.
					ACCESS_FINE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED &&
					android.support.v4.content.ContextCompat.
					checkSelfPermission(this, android.Manifest.permission.
							ACCESS_COARSE_LOCATION) !=
		                    PackageManager.PERMISSION_GRANTED) {
				return;
			}
			googleMap.setMyLocationEnabled(true);
			googleMap.moveCamera(CameraUpdateFactory.
				newCameraPosition(cameraPosition));
			// Null extras become "" so the marker gets text and openDirections later sees an empty
			// dealerAddress rather than null.
			if (dealerName==null){
				dealerName = "";
			}
			if (dealerAddress == null){
				dealerAddress = "";
			}
			googleMap.addMarker(new MarkerOptions()
			.position(dealerLatLng)
			.title(dealerName)
			.snippet(dealerAddress)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red))
			.draggable(true));
			// The listener is set only in this branch, so info-window taps lead to directions only
			// for a dealer with coordinates.
			googleMap.setOnInfoWindowClickListener(this);
			return;
		}
		googleMap.setMyLocationEnabled(true);
		// Without a dealer_location, the marker and camera use these fixed coordinates at zoom
		// 15. dealerName and dealerAddress only label the marker.
		CameraPosition cameraPosition = new CameraPosition(new LatLng(38.783735,
			     -77.072608), 15, 0, 0);
		
		googleMap.addMarker(new MarkerOptions()
		.position(new LatLng(38.783735,-77.072608))
        .title(dealerName)
        .snippet(dealerAddress)
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red))
        .draggable(true));
		googleMap.moveCamera(CameraUpdateFactory.
			newCameraPosition(cameraPosition));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including the return from the directions web view, so each return
		// counts as a new screen view.
		DealershipApplication.trackScreenView();
	}
	
	/**
	 * Disconnects the location client and drops the client and request references. Both are
	 * null-checked, so repeated calls from onBackPressed and onDestroy do nothing further.
	 */
	public void stopLocationUpdates() {
		try {
			writeLog("Dealer Location : Stoping GPS:::");
			if (locationClient != null) {
				if (locationClient.isConnected()) {
					writeLog("Dealer Location : Removing Updates:::");
				}
				locationClient.disconnect();
				locationClient = null;
			}
			
			if (locationRequest != null) {
				writeLog("Dealer Location : Removing Request:::");
				locationRequest = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		writeLog("Dealer Location : On Destroy::");
		stopLocationUpdates();
		// Undoes the setCustomDimension call made in onCreate; onBackPressed does the same before
		// the screen closes.
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		writeLog("Dealer Location : On Back::");
		stopLocationUpdates();
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the code openDirections uses; an OK result from the web view closes this screen
		// with OK as well, passing it back to the caller. Other results, including 20000 from
		// onConnectionFailed, only reach super.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}


	@Override
	public void onResults(JSONArray results) {
		JSONObject addressObj = null;
		
		try {
			if (results != null) {
				// An empty array makes getJSONObject(0) throw, and the catch then opens directions
				// with no start address; a result without formatted_address does the same without
				// an exception.
				addressObj = results.getJSONObject(0);
				if (addressObj.has("formatted_address")) {
					formattedAddress = addressObj.getString("formatted_address");
				} else {
					formattedAddress = "";
				}
			} else {
				formattedAddress = "";
			}
			openDirections(formattedAddress);
		} catch (Exception e) {
			formattedAddress = "";
			openDirections(formattedAddress);
			e.printStackTrace();
		}
		
	}
}
