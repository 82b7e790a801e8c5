/*
 * Lets the user save where the car is parked, see the spot on a Google map and open driving
 * directions to it. Two asynchronous sources feed the screen: the fused location client connected
 * in onCreate, which delivers one fix to onConnected, and the map from getMapAsync, which arrives
 * in onMapReady. Either can come first. restoreParkingState runs from whichever of the two arrives
 * second, once both a map and a fix exist. The saved spot lives in SharedPreferences as a status
 * flag and two coordinate strings. The Park Here button's label doubles as the current state.
 */
package com.tools;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dealer.CrashHandler;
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

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

public class ParkingMarker extends android.support.v4.app.FragmentActivity implements com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {
    /**
     * When parkHereButton's label equals the park_here string, no spot is saved. The clear label
     * means a saved spot is shown.
     */
    private Button parkHereButton, homeButton, backButton, directionButton;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * The status key holds a boolean. The two coordinate keys hold doubles written as strings, and
     * "0.0" means no spot.
     */
    private final String latitudeKey = "latitude", longitudeKey = "longitude", parkingStatusKey = "parkingStatus";
    private LatLng parkedLatLng;
    /**
     * This is the point that Park Here saves and that directions lead to. It is package-private,
     * and restoreParkingState sets it from the saved spot.
     */
    LatLng destination;
    /**
     * Both fields receive the same single fix in onConnected. currentLocation is the fallback in
     * getUserLocation when the map's own location layer has no position.
     */
    private Location lastLocation, currentLocation;
    private LocationRequest locationRequest;
    private GoogleApiClient apiClient;
    private double parkedLatitude, parkedLongitude;
    private RelativeLayout loadingLayout, headerLayout;
    /**
     * The last camera built by restoreParkingState or Park Here. onMapReady moves to it.
     */
    private CameraPosition cameraPosition;
    GoogleMap googleMap;
    private TextView titleView;
    private CrashHandler crashHandler;

    private MapFragment mapFragment;
    /**
     * An interval of 0 ms with high accuracy asks for a fix as soon as possible. Only the first
     * fix is used.
     */
    int updateInterval = 0;
    int fastestInterval = 0;
    private String screenName;
    @Override
    public void onConnected(Bundle bundle) {
        logToFile("Parking Screen : Location Service Connected:::");
        // With neither fine nor coarse permission granted, this returns before reading a location,
        // so the loading overlay stays visible until onRequestPermissionsResult runs this again.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(ParkingMarker.this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(ParkingMarker.this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known location can be null when no fix exists yet. In that case updates are
        // asked for, the first fix comes back through onLocationChanged, and the overlay stays up.
        final Location loc = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        // A single fix is enough for this screen. It is recorded, the map is restored if it is
        // ready, and then updates are removed and the client disconnected. Later positions come
        // from the map's my-location layer through getUserLocation.
        if (loc != null) {
            lastLocation = loc;
            loadingLayout.setVisibility(View.INVISIBLE);
            logToFile("Parking Screen : ON Location Changed::Location Points:::::::::"+loc.getLatitude()+" : "+loc.getLongitude());
            currentLocation = loc;
            // A map that is not ready yet restores the state in onMapReady.
            if (googleMap != null) {
                restoreParkingState();
            }
            stopLocationUpdates();
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.INVISIBLE);
            }
            Log.d("currentLocation:", loc.getLongitude() + " , " + loc.getLatitude() + " : " + loc.getAccuracy());
        } else {
            // The fix is delivered to onLocationChanged on this activity.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        }

    }

    /**
     * The first fix after a connection that had none. It is now the last known location, so the
     * connection step runs again and takes it.
     */
    @Override
    public void onLocationChanged(Location location) {
        onConnected(null);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged. The screen takes no other action.
        logToFile("Parking Screen : Location Service onConnectionSuspended:::");
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // The map is stored before the permission check, so onRequestPermissionsResult can run
        // this method again with it.
        googleMap = map;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                android.support.v4.content.ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // This turns on the map's my-location layer, which getUserLocation reads through
        // getMyLocation.
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnMapClickListener(new MapTapListener(ParkingMarker.this));

        // The "Your Location" marker is added only if a fix arrived before the map became ready;
        // the parking state waited for the map then.
        if (lastLocation!=null){
            // The restore runs first because it clears the map, which would otherwise remove the
            // "Your Location" marker added next.
            restoreParkingState();
            googleMap.addMarker(new MarkerOptions().position(new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude())).title("Your Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red)).draggable(true));
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult result) {
        // With a resolution available, the resolution screen starts under request code 20000.
        // onActivityResult acts only on 111, so that result is ignored. Without a resolution
        // nothing is done, and the loading overlay stays visible.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 20000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Coordinates are written with string concatenation, so 12.5 is stored as "12.5".
     * restoreParkingState parses them back with Double.parseDouble. commit writes synchronously,
     * and its success result is not checked.
     */
    private void savePosition(double latitude, double longitude) {
        preferencesEditor.putBoolean(parkingStatusKey, true);
        preferencesEditor.putString(latitudeKey, "" + latitude);
        preferencesEditor.putString(longitudeKey, "" + longitude);
        preferencesEditor.commit();
    }
    /**
     * Appends one line per call to <app files>/<app_name>/log/ParkingMarker.txt, creating the
     * folder when needed. The lines hold the user's positions, so they stay in the app's private
     * storage. Nothing is written unless external storage is mounted. Errors are only printed, so
     * logging never interrupts the screen. The message follows the timestamp with no separator.
     */
    private void logToFile(String message) {
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            try {
                File appFiles = getFilesDir();
                String dateTime = DateFormat.getDateTimeInstance().format(new Date());

                File dir = new File(appFiles.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/log");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File outFile = new File(dir, "ParkingMarker.txt");

                // The writer opens in append mode and is closed after each line, so nothing stays
                // open between calls.
                BufferedWriter out = new BufferedWriter(new FileWriter(outFile, true));
                out.append("Parking Marker Log at:" + dateTime + message);
                out.newLine();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Clears the map, resets the button and stores the "no spot" state: false and "0.0"
     * coordinates. These are the same steps as the clear branch in onClick.
     */
    private void resetParking() {
        googleMap.clear();
        parkHereButton.setText(getResources().getString(R.string.park_here));
        directionButton.setVisibility(View.INVISIBLE);
        preferencesEditor.putBoolean(parkingStatusKey, false);
        preferencesEditor.putString(latitudeKey, "0.0");
        preferencesEditor.putString(longitudeKey, "0.0");
        preferencesEditor.commit();
    }
    /**
     * The map's my-location layer comes first and the stored fix second. Null is returned when
     * neither has a position. googleMap must already be set, or the first call fails.
     */
    private LatLng getUserLocation() {
        logToFile("Inside Trying to get User Location::");
        Location location = googleMap.getMyLocation();
        LatLng latLng = null;
        if (location != null) {
            logToFile("Inside we got User Location::from Default Google Map::");
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
        } else if (currentLocation != null) {
            logToFile("Inside we got User Location::from Location Class::");
            latLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        }
        return latLng;
    }
    /**
     * Callers check that googleMap is set before calling. The map is cleared first, so each run
     * starts from an empty map and markers never double up when both connection and map callbacks
     * restore.
     */
    private void restoreParkingState() {
        LatLng position = null;
        googleMap.clear();
        parkHereButton.setVisibility(View.VISIBLE);
        directionButton.setVisibility(View.VISIBLE);
        // A saved spot with either coordinate exactly 0.0 gets no marker and no camera move. The
        // button still reads clear and directions stay visible. A missing coordinate string reads
        // as "0.00", which is handled the same way.
        if (preferences.getBoolean(parkingStatusKey, false)) {
            parkedLatitude = Double.parseDouble(preferences.getString(latitudeKey, "0.00"));
            parkedLongitude = Double.parseDouble(preferences.getString(longitudeKey, "0.00"));
            if (parkedLatitude != 0.0 && parkedLongitude != 0.0) {
                parkedLatLng = new LatLng(parkedLatitude, parkedLongitude);
                // Copying the saved spot into destination lets Directions, and a later Park Here,
                // use it without another tap.
                destination = parkedLatLng;
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(parkedLatLng);
                // Zoom 13.2, bearing 360 (the same as 0, north up) and tilt 15 degrees are used
                // for every camera on this screen.
                builder.zoom(13.2f);
                builder.bearing(360);
                builder.tilt(15);
                cameraPosition = builder.build();
                GoogleMap googlemap = googleMap;
                MarkerOptions parkingLocationMarker = new MarkerOptions();
                parkingLocationMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.car));
                parkingLocationMarker.position(parkedLatLng);
                googlemap.addMarker(parkingLocationMarker);
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                logToFile("Successfully Plotted already Parked Location::at::" + parkedLatitude + "," + parkedLongitude);
            }
            parkHereButton.setText(getResources().getString(R.string.clear));
            directionButton.setVisibility(View.VISIBLE);
        } else {
            parkHereButton.setText(getResources().getString(R.string.park_here));
            directionButton.setVisibility(View.INVISIBLE);
            // With no saved spot, the camera centres on the stored fix, or on the map's own
            // position when no fix is stored.
            if (lastLocation != null) {
                position = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            } else {
                position = getUserLocation();
            }
            // A position with either coordinate equal to 0.0 is treated like no position, and the
            // camera stays put.
            if (position != null && position.latitude != 0.0 && position.longitude != 0.0) {
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(position);
                builder.zoom(13.2f);
                builder.bearing(360);
                builder.tilt(15);
                cameraPosition = builder.build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                logToFile("Successfully zoomed to Location::at::" + position.latitude + "," + position.longitude);
            }
        }
    }
    /**
     * This removes the updates, disconnects the client and clears the two references. After the
     * first call both are null, so further calls from Back, Home and onDestroy do nothing.
     */
    public void stopLocationUpdates() {
        try {
            logToFile("Parking Screen : Stoping GPS:::");
            if (apiClient != null) {
                // Updates are removed only while the client is connected. Only onConnected
                // registers them, and only on a connected client.
                if (apiClient.isConnected()) {
                    logToFile("Parking Screen : Removing Updates:::");
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                }
                apiClient.disconnect();
                apiClient = null;
            }
            if (locationRequest != null) {
                logToFile("Parking Screen : Removing Request:::");
                locationRequest = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Once the location permission asked for in onCreate is granted, the map and the connection
     * steps that returned early without it run again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. onCreate asks under code 111 for fine location alone.
        if (requestCode == 111 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (googleMap != null) {
                onMapReady(googleMap);
            }
            if (apiClient != null && apiClient.isConnected()) {
                onConnected(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The 20000 code from onConnectionFailed does not match here.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // This stops location, then clears the analytics dimension that onCreate set before the
        // screen finishes.
        stopLocationUpdates();
        DealershipApplication.clearCustomDimension();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.park_here:
                // The state is read from the button label and compared with the park_here string,
                // ignoring case.
                if (parkHereButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.park_here))) {
                    DealershipApplication.trackEvent("Park Here Clicked", getResources().getString(R.string.park_here_clicked));
                    if (destination != null) {
                        // The car marker is added without clearing the map, so any marker already
                        // on it stays.
                        googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.car)).position(new LatLng(destination.latitude, destination.longitude)));
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        builder.target(new LatLng(destination.latitude, destination.longitude));
                        builder.zoom(13.2f);
                        builder.bearing(360);
                        builder.tilt(15);
                        cameraPosition = builder.build();
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        parkHereButton.setText(getResources().getString(R.string.clear));
                        directionButton.setVisibility(View.VISIBLE);
                        savePosition(destination.latitude, destination.longitude);
                    } else {
                        logToFile("Could not Get GPS Location:::");
                        // With no destination, a toast asks the user to pick one and nothing is
                        // saved.
                        Toast.makeText(ParkingMarker.this, getResources().getText(R.string.select_destination), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Clear the saved parking spot
                    googleMap.clear();
                    // destination keeps its value after a clear, so pressing Park Here again saves
                    // the same spot.
                    parkHereButton.setText(getResources().getString(R.string.park_here));
                    directionButton.setVisibility(View.INVISIBLE);
                    preferencesEditor.putBoolean(parkingStatusKey, false);
                    preferencesEditor.putString(latitudeKey, "0.0");
                    preferencesEditor.putString(longitudeKey, "0.0");
                    preferencesEditor.commit();
                }
                break;

            case R.id.direction:{
                // Directions need the network. Without it, a no-internet message dialog opens
                // instead.
                if (DealershipApplication.isNetworkAvailable(this)) {
                    DealershipApplication.trackEvent("Direction Clicked", getResources().getString(R.string.direction_clicked));
                    LatLng source = getUserLocation();
                    LatLng destination = null;
                    if (this.destination != null) {
                        destination = new LatLng(this.destination.latitude, this.destination.longitude);
                        // Nothing happens, and no message appears, when there is no user position
                        // or the destination has a 0.0 coordinate.
                        if (source != null && destination.latitude != 0.0 && destination.longitude != 0.0) {
                            String uri = "http://maps.google.com/maps?saddr=" + source.latitude + "," + source.longitude + "&daddr=" + destination.latitude + "," + destination.longitude + "&mode=driving";
                            new android.support.customtabs.CustomTabsIntent.Builder().build().launchUrl(this, Uri.parse(uri));
                        }
                    }
                } else {
                    new MessageDialog(this,getResources().getString(R.string.no_internet));
                }
                break;
            }
            case R.id.home:{
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
                stopLocationUpdates();
                // Home reports RESULT_OK so the caller can tell it apart from Back, which reports
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
                break;
            }

            case R.id.back:{
                DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
                // onBackPressed calls stopLocationUpdates again, and that second call does nothing
                // because both references are already null. The RESULT_CANCELED set here is what
                // the finishing activity returns.
                stopLocationUpdates();
                setResult(RESULT_CANCELED);
                onBackPressed();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.parkingmarker);

        // Only fine location is requested, under code 111, and setup goes on without waiting. The
        // map and connection callbacks may therefore return early and run again from
        // onRequestPermissionsResult.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
        }
        screenName= getResources().getString(R.string.parking_marker_screen);
        // The screen name is set as an analytics dimension here and cleared in onBackPressed and
        // onDestroy.
        DealershipApplication.setCustomDimension(screenName);
        RelativeLayout buttonView = (RelativeLayout) findViewById(R.id.button_view);
        parkHereButton = (Button) findViewById(R.id.park_here);
        parkHereButton.setOnClickListener(this);
        directionButton = (Button) findViewById(R.id.direction);
        directionButton.setOnClickListener(this);
        backButton=(Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        homeButton=(Button) findViewById(R.id.home);
        homeButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        homeButton.setVisibility(View.VISIBLE);
        loadingLayout =( RelativeLayout) findViewById(R.id.loading);
        // The overlay stays up until onConnected gets its first fix.
        loadingLayout.setVisibility(View.VISIBLE);
        headerLayout=( RelativeLayout) findViewById(R.id.mainheader);
        headerLayout.setBackgroundResource(R.drawable.top_bg_parking);

        locationRequest=LocationRequest.create();
        locationRequest.setInterval(updateInterval);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(fastestInterval);

        // connect is asynchronous. It ends in onConnected or onConnectionFailed on this activity.
        apiClient=new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        apiClient.connect();
        // The preferences file is named after the package and opened in private mode, so the saved
        // spot outlives this screen.
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // MapFragment is a framework fragment, so it is found through getFragmentManager rather
        // than the support manager. getMapAsync calls onMapReady once the map exists.
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.parkingmarker);
        mapFragment.getMapAsync(this);
        // Both buttons stay hidden until restoreParkingState shows them.
        parkHereButton.setVisibility(View.INVISIBLE);
        directionButton.setVisibility(View.INVISIBLE);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.parkingmarker));
    }

    @Override
    protected void onDestroy() {
        // This is the last place updates are stopped, for exits that bypass Back and Home.
        stopLocationUpdates();
        DealershipApplication.clearCustomDimension();
        super.onDestroy();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A screen view is reported on every start, including returning to this screen from
        // another.
        DealershipApplication.trackScreenView();
    }


}
