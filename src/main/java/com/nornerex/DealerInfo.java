/*
 * Shows a dealership's details: name, address, description, tagline, phone numbers, email buttons,
 * weekly hours for sales, service and parts, a roadside entry and a team entry. onCreate binds
 * every view, starts a DealerLoadTask when online and then calls loadData, which reads the
 * basicinfo, hoursofoperation and staff tables into fields and ends in populateViews.
 * populateViews shows or hides each section from those fields, starts background downloads of
 * staff images into a PNG cache folder, and resolves the dealer's coordinates from the saved
 * address or by geocoding through JsonFetcher into onResults. Clicks start calls, emails or child
 * screens. Calls go through a CALL_PHONE permission check keyed by request code. Child screens use
 * request code 111, and an OK result from one closes this screen too.
 */
package com.nornerex;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.DealerInfoLoader;
import app.dealer.DealerLoadTask;
import app.dealer.JsonFetcher;
import app.dealer.MessageDialog;
import app.data.DealerDatabaseHelper;

import com.google.android.gms.maps.model.LatLng;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.tools.MyWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class DealerInfo extends BaseActivity implements View.OnClickListener, DealerLoadTask.ResultListener, JsonFetcher.JsonCallback {
    // RelativeLayout
    private RelativeLayout headerLayout, teamLayout, roadsideLayout;
    /**
     * Analytics label for this screen. onCreate sets it as the custom dimension, and onBackPressed
     * and onDestroy clear it.
     */
    private String screenTitle;
    // Button
    private Button salesEmailButton, serviceEmailButton, partsEmailButton, websiteButton, servicePhoneButton, partsPhoneButton, salesPhoneButton;
    private Button homeButton;
    private ImageButton locationButton;
    // TextView
    private TextView titleText, dealerNameText, addressLabelText, addressText, taglineText, descriptionText, salesSundayText, salesMondayText,
            salesTuesdayText, salesWednesdayText, salesThursdayText, salesFridayText, salesSaturdayText, serviceSundayText, serviceMondayText,
            serviceTuesdayText, serviceWednesdayText, serviceThursdayText, serviceFridayText, serviceSaturdayText, partsSundayText,
            partsMondayText, partsTuesdayText, partsWednesdayText, partsThursdayText, partsFridayText, partsSaturdayText;
    // LinearLayout
    private LinearLayout emailLayout, phoneLayout, salesPhoneLayout, salesHoursLayout, serviceHoursLayout, partsHoursLayout, servicePhoneLayout, partsPhoneLayout;
    private RelativeLayout websiteLayout;
    // String
    private String dealershipName, physicalAddress, website, roadsideNumber, roadsideDescription, description, tagline,
            mainServiceNumber, mainSalesNumber, mainPartsNumber, mainServiceEmail, mainSalesEmail, mainPartsEmail;
    private String hoursType, salesMonday, salesTuesday, salesWednesday, salesThursday, salesFriday, salesSaturday, salesSunday,
            serviceMonday, serviceTuesday, serviceWednesday, serviceThursday, serviceFriday, serviceSaturday, serviceSunday,
            partsMonday, partsTuesday, partsWednesday, partsThursday, partsFriday, partsSaturday, partsSunday;
    // Class
    private LatLng dealerLocation;
    /**
     * Created in onCreate and installed as the default uncaught-exception handler for every thread
     * in the process.
     */
    private CrashHandler crashHandler;
    private DealershipApplication application;
    // List
    private ArrayList<HashMap<String, String>> basicInfoList, hoursOfOperationList, staffList;
    /**
     * Parallel lists filled together in loadData, one entry per staff row with a usable type, so
     * index i refers to the same person in each list.
     */
    private ArrayList<String> staffIds, staffTypes, staffNames, staffEmails, staffPhones, staffPositions;
    private ArrayList<String> staffImages;
    // Array
    private String staffIdArray[], staffTypeArray[], staffNameArray[], staffEmailArray[], staffPhoneArray[], staffImageArray[], staffPositionArray[];

    /**
     * Copies the locally stored records into fields and then refreshes the screen. It can run
     * before the network load finishes, so cached data shows at once. The views must already be
     * bound, because populateViews writes to them.
     */
    final void loadData() {
        basicInfoList = DealerDatabaseHelper.getAllRecords("basicinfo");

        // Each row overwrites the same fields, so with several basicinfo rows the last row's
        // values are the ones shown. An empty or null result leaves the fields as they were.
        if (basicInfoList != null && basicInfoList.size() > 0) {
            for (int i = 0; i < basicInfoList.size(); i++) {

                dealershipName = basicInfoList.get(i).get("dealershipName");
                physicalAddress = basicInfoList.get(i).get("physicalAddress");
                website = basicInfoList.get(i).get("website");
                // Phone Number
                mainServiceNumber = basicInfoList.get(i).get("mainServiceNum");
                mainSalesNumber = basicInfoList.get(i).get("mainSalesNum");
                mainPartsNumber = basicInfoList.get(i).get("mainPartsNum");

                // Email Address
                mainServiceEmail = basicInfoList.get(i).get("mainServiceEmail");
                mainSalesEmail = basicInfoList.get(i).get("mainSalesEmail");
                mainPartsEmail = basicInfoList.get(i).get("mainPartsEmail");

                // Roadside assistance details
                roadsideNumber = basicInfoList.get(i).get("roadsideassistancenumber");
                roadsideDescription = basicInfoList.get(i).get("roadsideassistancedesc");

                // Description
                description = basicInfoList.get(i).get("description");
                // Tagline
                tagline = basicInfoList.get(i).get("tagline");

            }
        }

        hoursOfOperationList = DealerDatabaseHelper.getAllRecords("hoursofoperation");

        if (hoursOfOperationList != null && hoursOfOperationList.size() > 0) {
            for (int i = 0; i < hoursOfOperationList.size(); i++) {

                // Rows are routed by their type, ignoring case. A type other than Sales, Service
                // or Parts is ignored, and a second row of the same type replaces the first one's
                // hours.
                hoursType = hoursOfOperationList.get(i).get("type");

                // The stored value may be the literal text "null" as well as empty, so both count
                // as missing. The same test is repeated throughout this class.
                if (hoursType != null && !TextUtils.isEmpty(hoursType) && !hoursType.equalsIgnoreCase("null")) {
                    if (hoursType.equalsIgnoreCase("Sales")) {
                        salesMonday = hoursOfOperationList.get(i).get("monday");
                        salesTuesday = hoursOfOperationList.get(i).get("tuesday");
                        salesWednesday = hoursOfOperationList.get(i).get("wednesday");
                        salesThursday = hoursOfOperationList.get(i).get("thursday");
                        salesFriday = hoursOfOperationList.get(i).get("friday");
                        salesSaturday = hoursOfOperationList.get(i).get("saturday");
                        salesSunday = hoursOfOperationList.get(i).get("sunday");
                    } else if (hoursType.equalsIgnoreCase("Service")) {
                        serviceMonday = hoursOfOperationList.get(i).get("monday");
                        serviceTuesday = hoursOfOperationList.get(i).get("tuesday");
                        serviceWednesday = hoursOfOperationList.get(i).get("wednesday");
                        serviceThursday = hoursOfOperationList.get(i).get("thursday");
                        serviceFriday = hoursOfOperationList.get(i).get("friday");
                        serviceSaturday = hoursOfOperationList.get(i).get("saturday");
                        serviceSunday = hoursOfOperationList.get(i).get("sunday");
                    } else if (hoursType.equalsIgnoreCase("Parts")) {
                        partsMonday = hoursOfOperationList.get(i).get("monday");
                        partsTuesday = hoursOfOperationList.get(i).get("tuesday");
                        partsWednesday = hoursOfOperationList.get(i).get("wednesday");
                        partsThursday = hoursOfOperationList.get(i).get("thursday");
                        partsFriday = hoursOfOperationList.get(i).get("friday");
                        partsSaturday = hoursOfOperationList.get(i).get("saturday");
                        partsSunday = hoursOfOperationList.get(i).get("sunday");
                    }
                }
            }
        }

        staffList = DealerDatabaseHelper.getAllRecords("staff");

        if (staffList != null && staffList.size() > 0) {
            // The lists are created only when the table has rows. With no staff rows they keep
            // their previous value, null on the first load, and populateViews treats null as no
            // team.
            staffIds = new ArrayList<String>();
            staffTypes = new ArrayList<String>();
            staffNames = new ArrayList<String>();
            staffEmails = new ArrayList<String>();
            staffPhones = new ArrayList<String>();
            staffImages = new ArrayList<String>();
            staffPositions = new ArrayList<String>();

            for (int i = 0; i < staffList.size(); i++) {
                String staffType = staffList.get(i).get("type");
                // Rows without a usable type are skipped entirely, so every list gets the same
                // number of entries and the indexes stay aligned.
                if (staffType != null && !TextUtils.isEmpty(staffType) && !staffType.equalsIgnoreCase("null")) {
                    staffTypes.add(staffType);
                    staffIds.add(staffList.get(i).get("id"));
                    staffNames.add(staffList.get(i).get("name"));
                    staffEmails.add(staffList.get(i).get("email"));
                    staffImages.add(staffList.get(i).get("staffimage"));
                    staffPhones.add(staffList.get(i).get("phone"));
                    staffPositions.add(staffList.get(i).get("position"));
                }
            }
        }

        populateViews();
    }

    /**
     * Does nothing without Google services and Play services. Without a network it shows a message
     * instead of opening the map screen.
     */
    private void openDealerLocation() {
        boolean isGoogleServicesAvailable = DealershipApplication.hasGoogleMobileServices(this);
        if (isGoogleServicesAvailable && DealershipApplication.isPlayServicesAvailable(this)) {
            // Load Dealer Location, If Network is Available else Show Dialog
            if (DealershipApplication.isNetworkAvailable(this)) {
                DealershipApplication.trackEvent("Dealer Location Clicked", getResources().getString(R.string.dealer_information_location));

                Intent subIntent = new Intent(getBaseContext(), DealerLocation.class);

                // Name, address and coordinates are added only when known. dealerLocation is null
                // until it is read from the saved values or set by a finished geocode.
                if (dealershipName != null)
                    subIntent.putExtra("dealername", dealershipName);

                if (physicalAddress != null)
                    subIntent.putExtra("dealeraddress", physicalAddress);

                if (dealerLocation != null) {
                    Bundle dealerLocationBundle = new Bundle();
                    dealerLocationBundle.putDouble("lat", dealerLocation.latitude);
                    dealerLocationBundle.putDouble("lng", dealerLocation.longitude);

                    subIntent.putExtra("dealer_location", dealerLocationBundle);
                }

                // Request code 111 is shared with the other child screens. onActivityResult
                // finishes this screen when the child returns OK.
                startActivityForResult(subIntent, 111);
            } else {
                new MessageDialog(getBaseContext(), getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Builds the lookup URL from the resource prefix, the URL-encoded address and a fixed sensor
     * parameter. For example, "12 Main St" is encoded as "12+Main+St". The "results" array of the
     * JSON reply is delivered asynchronously to onResults.
     */
    private void geocodeAddress() {
        try {
            String geocodeUrl = getResources().getString(R.string.location_address)
                    + URLEncoder.encode(physicalAddress, "utf-8")
                    + "&sensor=false";

            // Offline, no request is made and dealerLocation stays unset until the next time
            // populateViews runs online.
            if (DealershipApplication.isNetworkAvailable(this)) {
                new JsonFetcher(this, this, geocodeUrl, "results", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressWarnings("deprecation")
    private void populateViews() {
        // One try block covers every section, so an exception in an early section stops the later
        // sections from being updated, and the exception is only printed.
        try {
            // If staff members details are available
            if (staffTypes != null) {
                if (staffTypes.size() > 0) {
                    teamLayout.setVisibility(View.VISIBLE);

                    // Each array is sized to the number of kept staff rows and filled in the same
                    // order as the lists.
                    staffIdArray = new String[staffTypes.size()];
                    staffTypeArray = new String[staffTypes.size()];
                    staffNameArray = new String[staffTypes.size()];
                    staffEmailArray = new String[staffTypes.size()];
                    staffImageArray = new String[staffTypes.size()];
                    staffPositionArray = new String[staffTypes.size()];
                    staffPhoneArray = new String[staffTypes.size()];

                    // Storing staff details
                    for (int i = 0; i < staffTypes.size(); i++) {
                        staffIdArray[i] = staffIds.get(i);
                        staffTypeArray[i] = staffTypes.get(i);
                        staffNameArray[i] = staffNames.get(i);
                        staffEmailArray[i] = staffEmails.get(i);
                        staffImageArray[i] = staffImages.get(i);
                        staffPositionArray[i] = staffPositions.get(i);
                        staffPhoneArray[i] = staffPhones.get(i);

                        // Staff without an image URL keep an empty value. An image URL that
                        // normalizes to null is replaced by an empty string, so the team screen
                        // sees "" rather than null.
                        if (!TextUtils.isEmpty(staffImageArray[i])) {
                            staffImageArray[i] = DealershipApplication.normalizeUrl(staffImageArray[i]);
                            if (staffImageArray[i] != null) {
                                // The cache file is named from the staff name and id, for example
                                // ".../.imagecache/Ann_7.png" for name "Ann" and id "7". An
                                // existing copy is deleted first so the fresh download replaces
                                // it. Offline, the old file is deleted and nothing replaces it.
                                File file = new File(DealershipApplication.externalStorageRoot
                                        + "/"
                                        + getResources().getString(R.string.app_name)
                                        + "/.imagecache/"
                                        + staffNameArray[i] + "_"
                                        + staffIdArray[i] + ".png");
                                if (file.exists()) {
                                    file.delete();
                                }

                                // From Honeycomb on, execute runs tasks one at a time, so the
                                // thread pool executor is chosen to let several staff images
                                // download in parallel.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    if (DealershipApplication.isNetworkAvailable(DealerInfo.this))
                                        new ImageDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                new String[]{staffImageArray[i], staffNameArray[i] + "_" + staffIdArray[i]});
                                } else {
                                    if (DealershipApplication.isNetworkAvailable(DealerInfo.this))
                                        new ImageDownloadTask().execute(new String[]{staffImageArray[i], staffNameArray[i] + "_" + staffIdArray[i]});
                                }
                            } else {
                                staffImageArray[i] = "";
                            }
                        }
                    }
                } else {
                    teamLayout.setVisibility(View.GONE);
                }
            } else {
                teamLayout.setVisibility(View.GONE);
            }

            if (dealershipName != null) {
                if (!TextUtils.isEmpty(dealershipName) && !dealershipName.equalsIgnoreCase("null")) {
                    dealerNameText.setVisibility(View.VISIBLE);
                    dealerNameText.setText(dealershipName);
                } else {
                    dealerNameText.setVisibility(View.GONE);
                }
            } else {
                dealerNameText.setVisibility(View.GONE);
            }

            // A usable address shows the address views and the map button, then decides whether
            // the coordinates need to be looked up.
            if (physicalAddress != null) {
                if (!TextUtils.isEmpty(physicalAddress) && !physicalAddress.equalsIgnoreCase("null")) {
                    locationButton.setVisibility(View.VISIBLE);
                    addressLabelText.setVisibility(View.VISIBLE);
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(physicalAddress);

                    String savedDealerAddress = DealershipApplication.getDealerAddress();
                    // Saved coordinates are reused only when they belong to the same address,
                    // compared ignoring case. A changed address always triggers a new geocode.
                    if (savedDealerAddress != null && savedDealerAddress.equalsIgnoreCase(physicalAddress)) {
                        String savedDealerLatitude = DealershipApplication.getDealerLatitude();
                        String savedDealerLongitude = DealershipApplication.getDealerLongitude();
                        // Saved values that are missing, empty or made only of digits are not
                        // trusted and cause a new lookup. For example, "43.65" contains a dot and
                        // is parsed, "-79.38" contains a minus sign and is parsed, but "43" is
                        // digits only and leads to geocodeAddress.
                        if (savedDealerLatitude == null || savedDealerLongitude == null
                                || TextUtils.isEmpty(savedDealerLatitude) || TextUtils.isEmpty(savedDealerLongitude)
                                || TextUtils.isDigitsOnly(savedDealerLatitude) || TextUtils.isDigitsOnly(savedDealerLongitude))
                            geocodeAddress();
                        else
                            dealerLocation = new LatLng(Double.parseDouble(savedDealerLatitude), Double.parseDouble(savedDealerLongitude));
                    } else
                        geocodeAddress();
                } else {
                    locationButton.setVisibility(View.GONE);
                    addressLabelText.setVisibility(View.GONE);
                    addressText.setVisibility(View.GONE);
                }
            } else {
                locationButton.setVisibility(View.GONE);
                addressLabelText.setVisibility(View.GONE);
                addressText.setVisibility(View.GONE);
            }

            if (description != null) {
                if (!TextUtils.isEmpty(description) && !description.equalsIgnoreCase("null")) {
                    descriptionText.setVisibility(View.VISIBLE);
                    descriptionText.setText(description);
                } else {
                    descriptionText.setVisibility(View.GONE);
                }
            } else {
                descriptionText.setVisibility(View.GONE);
            }

            if (tagline != null) {
                if (!TextUtils.isEmpty(tagline) && !tagline.equalsIgnoreCase("null")) {
                    taglineText.setVisibility(View.VISIBLE);
                    taglineText.setText(tagline);
                } else {
                    taglineText.setVisibility(View.GONE);
                }
            } else {
                taglineText.setVisibility(View.GONE);
            }

            if (roadsideNumber != null) {
                // The roadside entry also treats "0" as no number, besides empty and "null".
                if (!TextUtils.isEmpty(roadsideNumber)
                        && !roadsideNumber.equalsIgnoreCase("null") && !roadsideNumber.equalsIgnoreCase("0"))
                    roadsideLayout.setVisibility(View.VISIBLE);
                else
                    roadsideLayout.setVisibility(View.GONE);
            } else {
                roadsideLayout.setVisibility(View.GONE);
            }

            if (website != null) {
                if (!TextUtils.isEmpty(website) && !website.equalsIgnoreCase("null"))
                    websiteLayout.setVisibility(View.VISIBLE);
                else
                    websiteLayout.setVisibility(View.GONE);
            } else {
                websiteLayout.setVisibility(View.GONE);
            }


            // The phone block is hidden if any of the three numbers is null. It is also hidden
            // when all three are empty, all three are "null" or all three are "0". Mixed values
            // show the block but hide each unusable row. For example, sales "", service "null" and
            // parts "555" show only the parts row.
            if (mainSalesNumber != null && mainServiceNumber != null && mainPartsNumber != null) {
                if (TextUtils.isEmpty(mainSalesNumber) && TextUtils.isEmpty(mainServiceNumber) && TextUtils.isEmpty(mainPartsNumber)) {
                    phoneLayout.setVisibility(View.GONE);
                } else {
                    if (mainSalesNumber.equalsIgnoreCase("null") && mainServiceNumber.equalsIgnoreCase("null") && mainPartsNumber.equalsIgnoreCase("null")) {
                        phoneLayout.setVisibility(View.GONE);
                    } else {
                        if (mainSalesNumber.equalsIgnoreCase("0") && mainServiceNumber.equalsIgnoreCase("0") && mainPartsNumber.equalsIgnoreCase("0")) {
                            phoneLayout.setVisibility(View.GONE);
                        } else {
                            phoneLayout.setVisibility(View.VISIBLE);

                            // The null checks here and in the two blocks below always pass,
                            // because the outer test already required non-null values. Each row is
                            // shown only for a number that is not empty, "null" or "0".
                            if (mainSalesNumber != null) {
                                if (!TextUtils.isEmpty(mainSalesNumber) && !mainSalesNumber.equalsIgnoreCase("null") && !mainSalesNumber.equalsIgnoreCase("0")) {
                                    salesPhoneLayout.setVisibility(View.VISIBLE);
                                    salesPhoneButton.setText(mainSalesNumber);
                                } else
                                    salesPhoneLayout.setVisibility(View.GONE);
                            }

                            if (mainServiceNumber != null) {
                                if (!TextUtils.isEmpty(mainServiceNumber) && !mainServiceNumber.equalsIgnoreCase("null") && !mainServiceNumber.equalsIgnoreCase("0")) {
                                    servicePhoneLayout.setVisibility(View.VISIBLE);
                                    servicePhoneButton.setText(mainServiceNumber);
                                } else
                                    servicePhoneLayout.setVisibility(View.GONE);
                            }

                            if (mainPartsNumber != null) {
                                if (!TextUtils.isEmpty(mainPartsNumber) && !mainPartsNumber.equalsIgnoreCase("null") && !mainPartsNumber.equalsIgnoreCase("0")) {
                                    partsPhoneLayout.setVisibility(View.VISIBLE);
                                    partsPhoneButton.setText(mainPartsNumber);
                                } else
                                    partsPhoneLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            } else {
                phoneLayout.setVisibility(View.GONE);
            }

            // Follows the same pattern as the phones, except "0" is not treated as missing, and
            // the buttons themselves are hidden rather than their rows.
            if (mainSalesEmail != null && mainServiceEmail != null && mainPartsEmail != null) {
                if (TextUtils.isEmpty(mainSalesEmail) && TextUtils.isEmpty(mainServiceEmail) && TextUtils.isEmpty(mainPartsEmail)) {
                    emailLayout.setVisibility(View.GONE);
                } else {
                    if (mainSalesEmail.equalsIgnoreCase("null") && mainServiceEmail.equalsIgnoreCase("null") && mainPartsEmail.equalsIgnoreCase("null")) {
                        emailLayout.setVisibility(View.GONE);
                    } else {
                        emailLayout.setVisibility(View.VISIBLE);
                        if (mainSalesEmail != null) {
                            if (!TextUtils.isEmpty(mainSalesEmail) && !mainSalesEmail.equalsIgnoreCase("null")) {
                                salesEmailButton.setVisibility(Button.VISIBLE);
                            } else
                                salesEmailButton.setVisibility(Button.GONE);
                        }
                        if (mainServiceEmail != null) {
                            if (!TextUtils.isEmpty(mainServiceEmail) && !mainServiceEmail.equalsIgnoreCase("null")) {
                                serviceEmailButton.setVisibility(Button.VISIBLE);
                            } else
                                serviceEmailButton.setVisibility(Button.GONE);
                        }
                        if (mainPartsEmail != null) {
                            if (!TextUtils.isEmpty(mainPartsEmail) && !mainPartsEmail.equalsIgnoreCase("null")) {
                                partsEmailButton.setVisibility(Button.VISIBLE);
                            } else
                                partsEmailButton.setVisibility(Button.GONE);
                        }
                    }
                }
            } else {
                emailLayout.setVisibility(View.GONE);
            }


            // The hours block is shown only when all seven days are non-null and at least one of
            // them is non-empty. Otherwise it ends up hidden, even though it is made visible
            // first.
            if (salesSunday != null && salesMonday != null && salesTuesday != null && salesWednesday != null
                    && salesThursday != null && salesFriday != null && salesSaturday != null) {
                salesHoursLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(salesSunday) && TextUtils.isEmpty(salesMonday) && TextUtils.isEmpty(salesTuesday)
                        && TextUtils.isEmpty(salesWednesday) && TextUtils.isEmpty(salesThursday) && TextUtils.isEmpty(salesFriday)
                        && TextUtils.isEmpty(salesSaturday)) {
                    salesHoursLayout.setVisibility(View.GONE);
                } else {
                    salesSundayText.setText(salesSunday);
                    salesMondayText.setText(salesMonday);
                    salesTuesdayText.setText(salesTuesday);
                    salesWednesdayText.setText(salesWednesday);
                    salesThursdayText.setText(salesThursday);
                    salesFridayText.setText(salesFriday);
                    salesSaturdayText.setText(salesSaturday);
                }
            } else {
                salesHoursLayout.setVisibility(View.GONE);
            }


            // Uses the same rule as the sales hours, applied to the service row loaded from the
            // Service type.
            if (serviceSunday != null && serviceMonday != null && serviceTuesday != null && serviceWednesday != null
                    && serviceThursday != null && serviceFriday != null && serviceSaturday != null) {
                serviceHoursLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(serviceSunday) && TextUtils.isEmpty(serviceMonday) && TextUtils.isEmpty(serviceTuesday)
                        && TextUtils.isEmpty(serviceWednesday) && TextUtils.isEmpty(serviceThursday) && TextUtils.isEmpty(serviceFriday)
                        && TextUtils.isEmpty(serviceSaturday)) {
                    serviceHoursLayout.setVisibility(View.GONE);
                } else {
                    serviceSundayText.setText(serviceSunday);
                    serviceMondayText.setText(serviceMonday);
                    serviceTuesdayText.setText(serviceTuesday);
                    serviceWednesdayText.setText(serviceWednesday);
                    serviceThursdayText.setText(serviceThursday);
                    serviceFridayText.setText(serviceFriday);
                    serviceSaturdayText.setText(serviceSaturday);
                }
            } else {
                serviceHoursLayout.setVisibility(View.GONE);
            }

            // Uses the same rule as the sales hours, applied to the parts row loaded from the
            // Parts type.
            if (partsSunday != null && partsMonday != null && partsTuesday != null && partsWednesday != null
                    && partsThursday != null && partsFriday != null && partsSaturday != null) {
                partsHoursLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(partsSunday) && TextUtils.isEmpty(partsMonday) && TextUtils.isEmpty(partsTuesday)
                        && TextUtils.isEmpty(partsWednesday) && TextUtils.isEmpty(partsThursday) && TextUtils.isEmpty(partsFriday)
                        && TextUtils.isEmpty(partsSaturday)) {
                    partsHoursLayout.setVisibility(View.GONE);
                } else {
                    partsSundayText.setText(partsSunday);
                    partsMondayText.setText(partsMonday);
                    partsTuesdayText.setText(partsTuesday);
                    partsWednesdayText.setText(partsWednesday);
                    partsThursdayText.setText(partsThursday);
                    partsFridayText.setText(partsFriday);
                    partsSaturdayText.setText(partsSaturday);
                }
            } else {
                partsHoursLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one staff image off the UI thread and saves it to the image cache. It expects two
     * parameters: the image URL and the cache file name without extension.
     */
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        String imageUrl, cacheFileName;

        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl = params[0];
            cacheFileName = params[1];

            Bitmap bitmap = null;
            try {
                URL url = new URL(imageUrl);
                bitmap = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the UI thread, so the file write below happens there as well.
            saveBitmap(result);
        }

        public void saveBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                String state = Environment.getExternalStorageState();

                // Nothing is written unless external storage is mounted. The folder is created on
                // demand.
                if ((state.equals(Environment.MEDIA_MOUNTED))) {
                    // Store the image in the cache folder, replacing any existing file of the same name
                    File cacheDir = new File(DealershipApplication.externalStorageRoot
                            + "/"
                            + getResources().getString(R.string.app_name)
                            + "/.imagecache/");
                    if (!cacheDir.exists())
                        cacheDir.mkdirs();

                    File file = new File(cacheDir, cacheFileName + ".png");
                    if (file.exists())
                        file.delete();

                    FileOutputStream fos;

                    try {
                        fos = new FileOutputStream(file);
                        // Scale larger images down to 80x80 and save them as PNG

                        int bitmapwidth = bitmap.getWidth(), bitmapheight = bitmap.getHeight();
                        Bitmap scaledBitmap = bitmap;

                        // An image is scaled only when both sides exceed 80. A 200x100 image
                        // becomes 80x80, so its aspect ratio is not kept, while a 200x60 image is
                        // saved at its original size. The PNG format ignores the quality value of
                        // 100.
                        if (bitmapwidth > 80 && bitmapheight > 80)
                            scaledBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, true);

                        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts the call directly with ACTION_CALL, which needs the CALL_PHONE permission. That is
     * why it is reached only through checkCallPermission or onRequestPermissionsResult. A device
     * without a SIM, or a null number, gets a toast instead.
     */
    private void callNumber(String number) {
        if (DealershipApplication.hasSimCard(this)) {
            if (number != "" && number != null) {
                Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(callIntent);
            } else {
                Toast.makeText(this, "Check your mobile no", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Please Check your Sim-Connectivity", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void openAppSettings() {
        // Opens the system app-details page for this package, where the user can grant permissions
        // by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The code is used both as the permission request code and to pick the number to call: 13232
     * is sales, 32323 is parts and 22323 is service. Any other code does nothing once the
     * permission is held.
     */
    public void checkCallPermission(String permit, final Integer code) {
        if (ContextCompat.checkSelfPermission(this, permit) != PackageManager.PERMISSION_GRANTED) {
            Log.i("Permission not Granted", "not granted");

            // Should we show an explanation?
            if (DealershipApplication.firstPermissionRequest(permit) || ActivityCompat.shouldShowRequestPermissionRationale(this, permit)) {
                // The first tap always asks. After that, the platform reports that a rationale
                // should be shown only after a plain refusal; after "don't ask again" it reports
                // false, and the user is sent to the settings page instead.
                ActivityCompat.requestPermissions(DealerInfo.this,
                        new String[]{permit},
                        code);
            } else {
                // Send the user to the app settings page to grant the permission
                openAppSettings();
                // The toast appears over the settings page that was just opened. No call is made
                // on this path.
                Toast.makeText(this, "Please enable the CALL permission in the App settings page", Toast.LENGTH_LONG).show();
            }
        } else {
            // The permission is already held, so the call is placed at once.
            // onRequestPermissionsResult uses the same mapping.
            switch (code) {
                case 13232:
                    callNumber(mainSalesNumber);
                    break;

                case 32323:
                    callNumber(mainPartsNumber);
                    break;

                case 22323:
                    callNumber(mainServiceNumber);
                    break;
            }
        }
    }

    @Override
    public void onResults(JSONArray jsonArray) {
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                if (jsonObject.has("geometry")) {
                    JSONObject jsonObjectGeometry = jsonObject.getJSONObject("geometry");

                    if (jsonObjectGeometry != null && jsonObjectGeometry.length() > 0) {
                        JSONObject jsonObjectLocation = jsonObjectGeometry.getJSONObject("location");

                        String latitude = jsonObjectLocation.getString("lat");
                        String longitude = jsonObjectLocation.getString("lng");

                        // Uses the same digits-only test as populateViews, so coordinates saved
                        // here pass that check on later visits and stop further lookups for this
                        // address.
                        if (latitude != null && longitude != null
                                && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)
                                && !TextUtils.isDigitsOnly(latitude) && !TextUtils.isDigitsOnly(longitude)) {
                            dealerLocation = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));

                            // Saving the address together with its coordinates lets populateViews
                            // match them on the next load and skip the network lookup.
                            DealershipApplication.setDealerAddress(physicalAddress);
                            DealershipApplication.setDealerLatitude(latitude);
                            DealershipApplication.setDealerLongitude(longitude);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A reply without a location object, or a value that cannot be parsed, ends here and
            // leaves dealerLocation unchanged.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showResultMessage(String resultStr) {
        if (resultStr != null && !TextUtils.isEmpty(resultStr)) {
            DealerInfoLoader dealerInfoLoader = new DealerInfoLoader();
            // After parsing, a DealerInfoRunnable for this screen is posted with a 1000 ms delay
            // on a Handler bound to the calling thread's looper.
            dealerInfoLoader.parseDealerInfo(resultStr);

            (new Handler()).postDelayed(new DealerInfoRunnable(this), 1000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 is used for every child screen. An OK result is passed on and this
        // screen closes, so a chain of screens can unwind together.
        if (resultCode == Activity.RESULT_OK && requestCode == 111) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the analytics dimension set in onCreate before leaving the screen.
        DealershipApplication.clearCustomDimension();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Returning OK makes a parent that waits for an OK result close as well, the same way
            // onActivityResult handles children here.
            case R.id.home:
                DealershipApplication.trackEvent("Home Pressed", getResources().getString(R.string.home_clicked));

                setResult(Activity.RESULT_OK);
                finish();
                break;

            // Each phone button passes its own request code, which later selects that department's
            // number.
            case R.id.service_No:
                checkCallPermission(Manifest.permission.CALL_PHONE, 22323);
                break;

            case R.id.parts_no:
                checkCallPermission(Manifest.permission.CALL_PHONE, 32323);
                break;

            case R.id.sales_No:
                checkCallPermission(Manifest.permission.CALL_PHONE, 13232);
                break;

            case R.id.website:
                // The website screen is opened only with a network connection. Otherwise a
                // no-internet message is shown.
                if (DealershipApplication.isNetworkAvailable(this)) {
                    DealershipApplication.trackEvent("Dealer Website Clicked", getResources().getString(R.string.dealer_information_website));

                    intent = new Intent(getBaseContext(), MyWebView.class);
                    intent.putExtra("from", "info");
                    intent.putExtra("website", website);
                    intent.putExtra("title", getResources().getString(R.string.dealer_website_title));
                    startActivityForResult(intent, 111);
                } else {
                    new MessageDialog(getBaseContext(), getResources().getString(R.string.no_internet));
                }
                break;

            case R.id.sales_email:
                String salesEmailAddress = mainSalesEmail;
                // The address is put into a mailto URI with empty subject and body, and a chooser
                // lets the user pick the mail app. A null address shows a toast.
                if (salesEmailAddress != "" && salesEmailAddress != null) {
                    Intent salesEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", salesEmailAddress, null));
                    salesEmailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    salesEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    salesEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                    startActivity(Intent.createChooser(salesEmailIntent,
                            "Send email..."));
                } else {
                    Toast.makeText(this, "Check Sales Email", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.service_email:
                String serviceEmailAddress = mainServiceEmail;
                // Works like the sales email, using the service address.
                if (serviceEmailAddress != "" && serviceEmailAddress != null) {
                    Intent serviceEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", serviceEmailAddress, null));
                    serviceEmailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    serviceEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    serviceEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                    startActivity(Intent.createChooser(serviceEmailIntent,
                            "Send email..."));
                } else {
                    Toast.makeText(this, "Check Service Email", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.parts_email:
                String partsEmailAddress = mainPartsEmail;
                // Works like the sales email, using the parts address.
                if (partsEmailAddress != "" && partsEmailAddress != null) {
                    Intent partsEmailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", partsEmailAddress, null));
                    partsEmailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    partsEmailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                    partsEmailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                    startActivity(Intent.createChooser(partsEmailIntent,
                            "Send email..."));
                } else {
                    Toast.makeText(this, "Check Parts Email", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.dealerLocation:
                // Coarse location is requested first when the base class reports that it is still
                // needed. Otherwise the map screen is opened straight away.
                if (shouldRequestPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
                } else {
                    openDealerLocation();
                }
                break;

            case R.id.roadside:
                intent = new Intent(getBaseContext(), DealerRoadside.class);
                // The description is added only when usable. The number is always added and may be
                // null.
                if (roadsideDescription != null && (!TextUtils.isEmpty(roadsideDescription) && !roadsideDescription.equalsIgnoreCase("null")))
                    intent.putExtra("roadsidedescription", roadsideDescription);
                intent.putExtra("roadsideno", roadsideNumber);
                startActivityForResult(intent, 111);
                break;

            case R.id.team:
                // Passes the parallel staff arrays, so the team screen can use one index across
                // all of them. The arrays are null when no staff were loaded, and the team entry
                // is then hidden.
                intent = new Intent(getBaseContext(), DealerTeam.class);
                intent.putExtra("staff_ids", staffIdArray);
                intent.putExtra("staff_type", staffTypeArray);
                intent.putExtra("staff_name", staffNameArray);
                intent.putExtra("staff_email", staffEmailArray);
                intent.putExtra("staff_phone", staffPhoneArray);
                intent.putExtra("staff_position", staffPositionArray);
                intent.putExtra("staff_image", staffImageArray);
                startActivityForResult(intent, 111);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views must be bound and listeners set before loadData, because populateViews writes to
        // these fields right away.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dealer_info);

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.central_bg));

        screenTitle = getResources().getString(R.string.dealer_information_screen);
        DealershipApplication.setCustomDimension(screenTitle);

        application = (DealershipApplication) getApplicationContext();

        // Initializing Crash Handler
        crashHandler = new CrashHandler(this);
        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // only this screen.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Defining views
        headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
        headerLayout.setBackgroundResource(R.drawable.top_bg_info);

        titleText = (TextView) findViewById(R.id.title);
        dealerNameText = (TextView) findViewById(R.id.dealer_name);
        addressLabelText = (TextView) findViewById(R.id.addressText);
        addressText = (TextView) findViewById(R.id.address);
        taglineText = (TextView) findViewById(R.id.tagline_text);
        descriptionText = (TextView) findViewById(R.id.descText);

        salesSundayText = (TextView) findViewById(R.id.sales_hour_sunday);
        salesMondayText = (TextView) findViewById(R.id.sales_hour_monday);
        salesTuesdayText = (TextView) findViewById(R.id.sales_hour_tuesday);
        salesWednesdayText = (TextView) findViewById(R.id.sales_hour_wednesday);
        salesThursdayText = (TextView) findViewById(R.id.sales_hour_thursday);
        salesFridayText = (TextView) findViewById(R.id.sales_hour_friday);
        salesSaturdayText = (TextView) findViewById(R.id.sales_hour_saturday);

        serviceSundayText = (TextView) findViewById(R.id.service_hour_sunday);
        serviceMondayText = (TextView) findViewById(R.id.service_hour_monday);
        serviceTuesdayText = (TextView) findViewById(R.id.service_hour_tuesday);
        serviceWednesdayText = (TextView) findViewById(R.id.service_hour_wednesday);
        serviceThursdayText = (TextView) findViewById(R.id.service_hour_thursday);
        serviceFridayText = (TextView) findViewById(R.id.service_hour_friday);
        serviceSaturdayText = (TextView) findViewById(R.id.service_hour_saturday);

        partsSundayText = (TextView) findViewById(R.id.parts_hour_sunday);
        partsMondayText = (TextView) findViewById(R.id.parts_hour_monday);
        partsTuesdayText = (TextView) findViewById(R.id.parts_hour_tuesday);
        partsWednesdayText = (TextView) findViewById(R.id.parts_hour_wednesday);
        partsThursdayText = (TextView) findViewById(R.id.parts_hour_thursday);
        partsFridayText = (TextView) findViewById(R.id.parts_hour_friday);
        partsSaturdayText = (TextView) findViewById(R.id.parts_hour_saturday);

        titleText.setText(getResources().getString(R.string.information));

        // Only the title receives the application's font.
        application.applyFontToTextViews(new TextView[]{titleText});

        teamLayout = (RelativeLayout) findViewById(R.id.team);
        roadsideLayout = (RelativeLayout) findViewById(R.id.roadside);
        locationButton = (ImageButton) findViewById(R.id.dealerLocation);
        websiteButton = (Button) findViewById(R.id.website);
        serviceEmailButton = (Button) findViewById(R.id.service_email);
        partsEmailButton = (Button) findViewById(R.id.parts_email);
        salesEmailButton = (Button) findViewById(R.id.sales_email);
        servicePhoneButton = (Button) findViewById(R.id.service_No);
        partsPhoneButton = (Button) findViewById(R.id.parts_no);
        salesPhoneButton = (Button) findViewById(R.id.sales_No);

        homeButton = (Button) findViewById(R.id.home);
        emailLayout = (LinearLayout) findViewById(R.id.email_entire_view);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        salesPhoneLayout = (LinearLayout) findViewById(R.id.sales_contact_no);
        salesHoursLayout = (LinearLayout) findViewById(R.id.sales_hours_view);
        serviceHoursLayout = (LinearLayout) findViewById(R.id.service_hours_view);
        partsHoursLayout = (LinearLayout) findViewById(R.id.parts_hours_view);
        servicePhoneLayout = (LinearLayout) findViewById(R.id.service_contact_no);
        partsPhoneLayout = (LinearLayout) findViewById(R.id.parts_contact_no);
        websiteLayout = (RelativeLayout) findViewById(R.id.website_layout);

        // Show Home Button
        homeButton.setVisibility(Button.VISIBLE);
        homeButton.setOnClickListener(this);

        websiteButton.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        roadsideLayout.setOnClickListener(this);
        serviceEmailButton.setOnClickListener(this);
        salesEmailButton.setOnClickListener(this);
        partsEmailButton.setOnClickListener(this);

        locationButton.setOnClickListener(this);
        salesPhoneButton.setOnClickListener(this);
        servicePhoneButton.setOnClickListener(this);
        partsPhoneButton.setOnClickListener(this);

        // The network load starts first, and then loadData shows the stored records immediately.
        // The fresh data arrives later through showResultMessage.
        if (DealershipApplication.isNetworkAvailable(this)) {
            DealerLoadTask dealerInfoTask = new DealerLoadTask(this, this, false);
            dealerInfoTask.execute();
        }

        loadData();
    }

    @Override
    protected void onDestroy() {
        // Clears the analytics dimension in case the screen is destroyed without the back button.
        DealershipApplication.clearCustomDimension();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Checks the current state of the first requested permission rather than grantResults. A
        // granted call permission then places the call selected by the request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 13232:
                    callNumber(mainSalesNumber);
                    break;

                case 32323:
                    callNumber(mainPartsNumber);
                    break;

                case 22323:
                    callNumber(mainServiceNumber);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports a screen view each time the screen becomes visible, not only on creation.
        DealershipApplication.trackScreenView();
    }
}
