/*
 * Shows a map on which the user picks a point, then returns it to the caller with a street
 * address. onCreate asks for the map asynchronously and connects a location client. onConnected
 * and onMapReady may arrive in either order; each centres the map on the fix, with a red marker,
 * once both the fix and the map exist. The first fix stops location updates and drops the client.
 * A tap on the map replaces the marker and the chosen point. The mark button reverse-geocodes that
 * point and finishes with RESULT_OK and latitude, longitude and address extras, and back finishes
 * with RESULT_CANCELED. A JSON result callback ends the same way, and progress lines are appended
 * to a log file on external storage.
 */
package com.tools;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dealer.CrashHandler;
import app.dealer.JsonFetcher;
import app.dealer.MessageDialog;

import com.google.android.gms.common.ConnectionResult;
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
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapScreen extends FragmentActivity implements GoogleMap.OnMapClickListener, View.OnClickListener, com.google.android.gms.location.LocationListener, GoogleApiClient.ConnectionCallbacks, OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener, JsonFetcher.JsonCallback
{
    /**
     * Street address sent back with the point. It comes from the geocoder's first address line or
     * from a JSON result's formatted_address.
     */
    private String address;
    private GoogleApiClient apiClient;
    private CameraPosition cameraPosition;
    private Button backButton;
    /**
     * Set to this in onCreate. writeLog reads it for the app name, so it has to be set before the
     * first log line is written.
     */
    private Context context;
    private CrashHandler crashHandler;
    /**
     * The fix the camera is centred on. onMapReady reads it to centre a map that becomes ready
     * after the fix came in.
     */
    private Location currentLocation;
    /**
     * Both intervals are 0 ms, and nothing shown changes them. onCreate passes them to the
     * LocationRequest.
     */
    private int fastestIntervalMs=0;
    /**
     * Together with longitude, this is the point that gets saved. moveCameraToLocation sets it
     * from the fix and each map tap overwrites it; until one of them runs, both are 0.0, the field
     * default.
     */
    private double latitude;
    private RelativeLayout loadingLayout;
    private Location lastLocation;
    private LocationRequest locationRequest;
    private double longitude;
    private Button markButton;
    private GoogleMap map;
    private MapFragment mapFragment;
    private String screenTitle;
    private int intervalMs=0;
    private TextView titleView;
    
    /**
     * Appends one line to MarkingLocation.txt under <external storage>/<app_name>/log and creates
     * the folder when it is missing; when storage is not mounted, nothing is written. The
     * date-time text is joined straight to the message: writeLog("Map Screen : Starting:") writes
     * "Marking Location Log at::", then the date-time, then the message with no separator. Errors
     * are only printed, never thrown.
     */
    private void writeLog(String message)
    {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            try
            {
                File storageDir = Environment.getExternalStorageDirectory();
                String dateTime = DateFormat.getDateTimeInstance().format(new Date());
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(storageDir.getAbsolutePath());
                localStringBuilder.append("/");
                localStringBuilder.append(this.context.getResources().getString(R.string.app_name));
                localStringBuilder.append("/log");
                File logDir = new File(localStringBuilder.toString());
                if (!logDir.exists())
                    logDir.mkdirs();
                // The second FileWriter argument, true, opens the file for appending, so lines
                // from earlier runs are kept. Each call opens the file and closes it again.
                BufferedWriter localBufferedWriter = new BufferedWriter(new FileWriter(new File(logDir, "MarkingLocation.txt"), true));
                localBufferedWriter.append("Marking Location Log at::" + dateTime + message);
                localBufferedWriter.newLine();
                localBufferedWriter.close();
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
    }
    
    /**
     * Centres the camera on currentLocation without animation and puts the only marker there;
     * map.clear first removes any marker drawn before, including a tapped point. With no fix, it
     * only writes the log line at the end. A thrown exception is printed and returns before that
     * log line.
     */
    private void moveCameraToLocation()
    {
        try
        {
            if (this.currentLocation != null)
            {
                LatLng position = new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
                this.map.clear();
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.target(position);
                builder.zoom(14.2F);
                // A bearing of 360 degrees points the same way as 0, with north up. The 15 degree
                // tilt leans the view slightly.
                builder.bearing(360.0F);
                builder.tilt(15.0F);
                this.cameraPosition = builder.build();
                this.map.moveCamera(CameraUpdateFactory.newCameraPosition(this.cameraPosition));
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(position);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red));
                this.map.addMarker(markerOptions);
                // The point to save now follows the fix and replaces any point tapped before this
                // call.
                this.latitude = position.latitude;
                this.longitude = position.longitude;
                return;
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            return;
        }
        writeLog("Inside Could not Get Location::");
    }
    
    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d("Tag", "onConnectionSuspended");
    }
    
    @Override
    public void onConnected(Bundle connectionHint)
    {
        // It returns only when neither permission is granted; either one is enough to continue.
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED))
            return;
        // The last known location is used; if it is null, updates are asked for and the first
        // fix comes back through onLocationChanged, while the loading overlay stays visible.
        Location location = LocationServices.FusedLocationApi.getLastLocation(this.apiClient);
        if (location != null)
        {
            this.currentLocation = location;
            writeLog("Map Screen : ON Location Changed::");
            this.lastLocation = location;
            // A map that is not ready yet takes the point in onMapReady.
            if (this.map != null)
                moveCameraToLocation();
            // After the first fix the client is disconnected and set to null, so the screen takes
            // a single fix. The save then uses that fix or a later tapped point.
            stopLocationUpdates();
            if (this.loadingLayout != null)
                this.loadingLayout.setVisibility(View.INVISIBLE);
        }
        else
            LocationServices.FusedLocationApi.requestLocationUpdates(this.apiClient, this.locationRequest, this);
    }

    /**
     * The first fix after a connection that had none. It is now the last known location, so the
     * connection step runs again and takes it.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        onConnected(null);
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        // Only failures that have a resolution start it, which reports back under request code
        // 20000; all others are ignored.
        if (result.hasResolution())
            try
            {
                result.startResolutionForResult(this, 20000);
            }
            catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
    }
    
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.map = googleMap;
        // The click listener is set before the permission check, so taps can still mark a point
        // when neither location permission is granted.
        this.map.setOnMapClickListener(this);
        if ((android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) && (android.support.v4.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED))
            return;
        // The my-location layer needs one of the location permissions, and the check above ensures
        // that.
        this.map.setMyLocationEnabled(true);
        this.map.getUiSettings().setZoomControlsEnabled(true);
        this.map.getUiSettings().setCompassEnabled(true);
        this.map.getUiSettings().setMyLocationButtonEnabled(true);
        // A fix that came before the map is centred now.
        if (this.currentLocation != null)
            moveCameraToLocation();
    }
    
    @Override
    public void onMapClick(LatLng point)
    {
        // A null point is ignored. Otherwise the tapped point becomes the only marker and the
        // point to save.
        if (point != null)
        {
            try
            {
                // The point is stored before drawing, so if drawing throws, the save still uses
                // the tapped point.
                this.latitude = point.latitude;
                this.longitude = point.longitude;
                this.map.clear();
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(point);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_red));
                this.map.addMarker(markerOptions);
            }
            catch (Exception localException)
            {
                localException.printStackTrace();
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Clears the screen dimension set in onCreate and stops location before the default back
        // handling finishes the activity. No result is set here, so the caller gets
        // RESULT_CANCELED, the default or the one set by an earlier empty geocode.
        DealershipApplication.clearCustomDimension();
        writeLog("Map Screen : On Back::");
        stopLocationUpdates();
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v)
    {
        // Only the back and mark buttons are handled. Any other view returns before finish().
        int id = v.getId();
        if (id == R.id.mapback)
        {
            DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
            stopLocationUpdates();
            // Control then falls through to finish().
            setResult(RESULT_CANCELED);
        }
        else if (id == R.id.marklocator)
        {
            DealershipApplication.trackEvent("button_click", getResources().getString(R.string.save_clicked));
            List<Address> localList = null;
            Geocoder localGeocoder = new Geocoder(this, Locale.getDefault());
            try
            {
                localList = localGeocoder.getFromLocation(this.latitude, this.longitude, 5);
            }
            catch (IOException localIOException)
            {
                // An IOException is a network failure: the user is told, and localList stays null,
                // which is handled below as no result, so the point can be saved again.
                new MessageDialog(this, getResources().getString(R.string.no_internet));
            }
            // Returning here skips finish(): the result is set to RESULT_CANCELED but the screen
            // stays open with its marker.
            if ((localList == null) || (localList.isEmpty()))
            {
                setResult(RESULT_CANCELED);
                return;
            }
            // Up to 5 matches are asked for, but only the first address line of the first match is
            // sent back; with five matches, the other four are ignored.
            this.address = localList.get(0).getAddressLine(0);
            Intent localIntent = new Intent();
            localIntent.putExtra("latitude", this.latitude);
            localIntent.putExtra("longitude", this.longitude);
            localIntent.putExtra("address", this.address);
            // RESULT_OK carries the point and address back to the caller.
            setResult(RESULT_OK, localIntent);
        }
        else
        {
            return;
        }
        finish();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapview);
        this.screenTitle = getResources().getString(R.string.mark_location_screen);
        DealershipApplication.setCustomDimension(this.screenTitle);
        // getMapAsync is called before the location client connects, so the map and the fix can
        // arrive in either order.
        this.mapFragment = ((MapFragment)getFragmentManager().findFragmentById(R.id.sheltersview));
        this.mapFragment.getMapAsync(this);
        this.context = this;
        // onConnected uses the request built here only when no last location is known.
        this.locationRequest = LocationRequest.create();
        this.locationRequest.setInterval(this.intervalMs);
        this.locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        this.locationRequest.setFastestInterval(this.fastestIntervalMs);
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addConnectionCallbacks(this);
        builder.addOnConnectionFailedListener(this);
        builder.addApi(LocationServices.API);
        this.apiClient = builder.build();
        // connect() returns at once. onConnected or onConnectionFailed reports the outcome later.
        this.apiClient.connect();
        this.loadingLayout = ((RelativeLayout)findViewById(R.id.loading));
        // The overlay stays until onConnected gets a location.
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.titleView = ((TextView)findViewById(R.id.mapviewtitle));
        this.titleView.setText(getResources().getString(R.string.location));
        this.markButton = ((Button)findViewById(R.id.marklocator));
        this.markButton.setTextColor(Color.WHITE);
        this.backButton = ((Button)findViewById(R.id.mapback));
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.markButton.setOnClickListener(this);
        this.crashHandler = new CrashHandler(this.context);
        // This replaces the default uncaught-exception handler for every thread in the process,
        // not only for this screen. It stays set after the screen closes.
        Thread.setDefaultUncaughtExceptionHandler(this.crashHandler);
        writeLog("Map Screen : Starting:");
    }
    
    @Override
    protected void onDestroy()
    {
        DealershipApplication.clearCustomDimension();
        writeLog("Map Screen : On Destroy::");
        // Stopping again here covers exits that did not go through back or the buttons.
        stopLocationUpdates();
        super.onDestroy();
    }
    
    /**
     * Ends the screen with RESULT_OK whatever the JSON holds. The address is the first object's
     * formatted_address, or empty when the array is null, the key is missing or reading fails. For
     * [{"formatted_address":"X"}] the address is "X"; for an empty array, getJSONObject(0) throws
     * and the address is empty.
     */
    @Override
    public void onResults(JSONArray paramJSONArray)
    {
        try
        {
            if (paramJSONArray != null)
            {
                JSONObject localJSONObject = paramJSONArray.getJSONObject(0);
                if (localJSONObject.has("formatted_address"))
                    this.address = localJSONObject.getString("formatted_address");
                else
                    this.address = "";
            }
            else
            {
                this.address = "";
            }
        }
        catch (Exception localException)
        {
            this.address = "";
            localException.printStackTrace();
        }
        Intent localIntent = new Intent();
        localIntent.putExtra("latitude", this.latitude);
        localIntent.putExtra("longitude", this.longitude);
        localIntent.putExtra("address", this.address);
        setResult(RESULT_OK, localIntent);
        finish();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        // The screen view is tracked on every start, including when the user returns here from
        // another screen.
        DealershipApplication.trackScreenView();
    }
    
    /**
     * Can be called repeatedly: once both fields are null, later calls only write the first log
     * line. The client is disconnected and dropped whether or not b() is true.
     */
    public void stopLocationUpdates()
    {
        try
        {
            writeLog("Map Screen : Stoping GPS:::");
            if (this.apiClient != null)
            {
                if (this.apiClient.isConnected())
                {
                    writeLog("Map Screen : Removing Updates:::");
                    // Updates are removed only while the client is connected.
                    LocationServices.FusedLocationApi.removeLocationUpdates(this.apiClient, this);
                }
                this.apiClient.disconnect();
                this.apiClient = null;
            }
            if (this.locationRequest != null)
            {
                writeLog("Map Screen : Removing Request:::");
                this.locationRequest = null;
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
        }
    }
    
}
