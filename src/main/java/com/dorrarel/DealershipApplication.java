/*
 * Holds app-wide static state and helpers. On creation it sets up the notification channel
 * (Android O and up), the analytics tracker, the shared preferences with one editor, the database
 * helper and the app context. Its static members cover service endpoints and action names, dealer
 * details kept in preferences, image paths kept only in memory, database opening, image decoding
 * with square scaling and EXIF rotation, request logging to external storage, analytics hits and
 * device checks. The preference and database helpers rely on onCreate having run first: until then
 * preferences, preferencesEditor and appContext are null and those methods throw
 * NullPointerException.
 */
package com.dorrarel;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import app.data.DealerDatabaseHelper;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import com.twitter.android.TwitterHelper;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

import twitter4j.Twitter;

public class DealershipApplication extends Application {

    public static TwitterHelper twitterHelper;
    public static Twitter twitter;

    public static Context appContext;
    public static int selectedPosition;
    public static SQLiteDatabase database;
    public static DealerDatabaseHelper dbHelper;
    public static boolean databaseOpened;
    /**
     * Request status codes: active is 1, pending is 2 and done is 3.
     */
    public static int statusActive = 1;
    public static int statusPending = 2;
    public static int statusDone = 3;
    public static int pendingCount = 0;

    public static int requestLimit = 3;
	/**
	 * These are raw endpoints; serviceUrl can swap their scheme and host for a local server.
	 */
	public static String masterApiUrl = "https://uat.api-host.example/api/WebserviceMasterController.php";

	public static String rewardPointsUrl = "https://203.0.113.10/RewardPoints/RewardPoints.aspx";

	public static String recentTransactionsUrl = "https://203.0.113.10/RecentTransactions/RecentTransactions.aspx";

    /**
     * With the system property dealer.server set (e.g. http://127.0.0.1:8085), the scheme and host
     * of a service URL are replaced by it; without it the URL stands as given.
     */
    public static String serviceUrl(String url) {
        String server = System.getProperty("dealer.server");
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return server + (hostEnd < 0 ? "" : url.substring(hostEnd));
    }
														

    static String image1Path;
    static String image2Path;
    static String image3Path;
    static String image4Path;
    static String image5Path;
    static String otherImage1Path;
    static String otherImage2Path;
    static String otherImage3Path;
    static String dealerLogoUrl;
    static String vehicleImagePath;

    public static String databaseBaseName = "LakesideAutoGroup";
    /**
     * This value is fixed when the class is initialised, so a later change to databaseBaseName
     * does not change databaseFileName.
     */
    public static String databaseFileName = databaseBaseName + ".db";

    public static String apiResultKey = "api_result";
    public static String apiResultsKey = "api_results";

    //Personal Profile screen
    public static String submitPersonalProfileAction = "SubmitPersonalProfile";
    public static String changePersonalProfileAction = "ChangePersonalProfile";

    //Loan application screen
    public static String submitApplnInfoAction = "submitApplnInfo";

    //Your Vehicles screen
    public static String submitVehicleProfileAction = "SubmitVehicleProfile";
    public static String changeVehicleProfileAction = "ChangeVehicleProfile";
    public static String deleteVehicleProfileAction = "DeleteVehicleProfile";

    public static String submitCustomerFeedbackAction = "SubmitCustomerFeedback";

    //Request Quote screen
    public static String submitQuoteRequestAction = "SubmitQuoteRequest";

    //Specials screen
    public static String getAllDealCategoriesAction = "GetAllDealCategories";
    public static String getDealsByCategoryAction = "GetDealsByCategory";
    public static String getDealDetailsAction = "GetDealDetails";

    //News Screen
    public static String getNewsAction = "GetNews";

    //Vehicles screen
    public static String getInventoryAllAction = "GetInventoryAll";
    public static String getCMakeAction = "GetCMake";
    public static String getSModelAction = "GetSModel";
    public static String getYearsAction = "GetYears";
    public static String getAllYearsAction = "GetALLYears";
    public static String getListsAction = "GetLists";
    public static String getInventoryOtherCategoriesAction = "GetInventoryOtherCategories";
    public static String submitRequestInfoAction = "SubmitRequestInfo";

    public static String lastRequestUrl = null;
    public static String lastResponseUrl = null;

    public static org.apache.http.client.HttpClient httpClient = null;

    /**
     * Hashtable is synchronized and throws NullPointerException on a null key or value, so callers
     * must not store null here.
     */
    public static Hashtable<String, String> pendingRequests = new Hashtable<String, String>();


	public static String companyKey = "lakesideauto";

    public static String senderId = "YOUR_GCM_SENDER_ID";



    //Vehicle Condition reports screen
    public static String deleteCollisionReportAction = "DeleteCollisionReport";

    //Appointments screen
    public static String getAppointmentDetailsAction = "GetAppointmentDetails";
    public static String submitConfirmationAction = "SubmitConfirmation";

    public static int pushCount = 0;

    	/**
    	 * Stays null until onCreate runs. The trackEvent, trackScreenView and custom dimension
    	 * helpers check for null and do nothing before then; onCreate itself uses it without a
    	 * check.
    	 */
    	private static Tracker tracker;


    private static SharedPreferences preferences;
    /**
     * A single editor is shared by every setter. Each setter commits at once and synchronously, so
     * each write reaches disk before it returns.
     */
    private static SharedPreferences.Editor preferencesEditor;

    /**
     * This is read once when the class loads, not each time it is used.
     */
    public static final String externalStorageRoot = Environment.getExternalStorageDirectory().toString();

    Bitmap cachedBitmap = null;

    /**
     * Stores the position in the shared static field and echoes the same value back.
     */
    public static int selectPosition(int position) {
        selectedPosition = position;
        return selectedPosition;
    }

    @Override
    public void onCreate() {
        super.onCreate();
	   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is "3"; notifications posted to that id use high importance. On older
            // releases no channel is needed, so this step is skipped.
            NotificationChannel channel = new NotificationChannel("3", "LakesideAutoChannel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("LakesideAuto");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null){
                notificationManager.createNotificationChannel(channel);
            }

        }

	        // The tracker is built from the tracking id resource; it must be ready before the
	        // start event below is sent.
	        tracker = GoogleAnalytics.getInstance(this).getTracker(getResources().getString(R.string.ga_trackingId));




        // All static preference accessors read and write this one private file.
        preferences = getSharedPreferences("com.lakesidemotors", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // The helper is built on the Application itself. getDatabase and openDatabase may later
        // replace it with a new one.
        dbHelper = new DealerDatabaseHelper(this);
        appContext = getApplicationContext();

	        MapBuilder event = MapBuilder.createEvent("UX", appContext.getResources().getString(R.string.app_name) + " Starts", null, null);
        // The "&sc" field set to "start" marks this hit as the start of an analytics session.
        event.set("&sc", "start");
        tracker.send(event.build());

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static String getDealerName() {
        // An unset name comes back as the string "0", while the address and coordinates below come
        // back as null.
        return preferences.getString("dealer_name", "0");
    }

    public static void setDealerName(String dealerName) {

        preferencesEditor.putString("dealer_name", dealerName);
        preferencesEditor.commit();
    }

    /**
     * The collision picture paths, the logo URL and the vehicle picture path live only in static
     * fields. They are lost when the process dies, unlike name, address and coordinates, which are
     * stored in preferences.
     */
    public static String getImage1Path() {
        return image1Path;
    }

    public static void setImage1Path(String image1Path) {
        DealershipApplication.image1Path = image1Path;
    }

    public static String getImage2Path() {
        return image2Path;
    }

    public static void setImage2Path(String image2Path) {
        DealershipApplication.image2Path = image2Path;
    }

    public static String getDealerAddress() {
        return preferences.getString("dealer_address", null);
    }

    public static void setDealerAddress(String dealerAddress) {
        preferencesEditor.putString("dealer_address", dealerAddress);
        preferencesEditor.commit();
    }

    public static String getDealerLatitude() {
        return preferences.getString("dealer_latitude", null);
    }

    public static void setDealerLatitude(String dealerLatitude) {
        preferencesEditor.putString("dealer_latitude", dealerLatitude);
        preferencesEditor.commit();


    }

    public static String getDealerLongitude() {
        return preferences.getString("dealer_longitude", null);
    }

    public static void setDealerLongitude(String dealerLongitude) {
        preferencesEditor.putString("dealer_longitude", dealerLongitude);
        preferencesEditor.commit();
    }

    public static String getImage3Path() {
        return image3Path;
    }

    public static void setImage3Path(String image3Path) {
        DealershipApplication.image3Path = image3Path;
    }

    public static String getImage4Path() {
        return image4Path;
    }

    public static void setImage4Path(String image4Path) {
        DealershipApplication.image4Path = image4Path;
    }

    public static String getImage5Path() {
        return image5Path;
    }

    public static void setImage5Path(String image5Path) {
        DealershipApplication.image5Path = image5Path;
    }

    public static String getOtherImage1Path() {
        return otherImage1Path;
    }

    public static void setOtherImage1Path(String otherImage1Path) {
        DealershipApplication.otherImage1Path = otherImage1Path;
    }

    public static String getOtherImage2Path() {
        return otherImage2Path;
    }

    public static void setOtherImage2Path(String otherImage2Path) {
        DealershipApplication.otherImage2Path = otherImage2Path;
    }

    public static String getOtherImage3Path() {
        return otherImage3Path;
    }

    public static void setOtherImage3Path(String otherImage3Path) {
        DealershipApplication.otherImage3Path = otherImage3Path;
    }

    /**
     * The context is not used. This returns whichever helper was made last, by onCreate,
     * initDbHelper or openDatabase.
     */
    public static DealerDatabaseHelper getDbHelper(Context context) {
        return dbHelper;
    }

    private static void initDbHelper(Context context) {

        dbHelper = new DealerDatabaseHelper(context.getApplicationContext());
    }

    /**
     * A cached database is returned without being reopened, and the isOpen result is discarded.
     * Only when nothing is cached is a fresh helper made on the application context and opened
     * writable.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (database != null) {
            database.isOpen();
        } else {
            if (database == null) {
                initDbHelper(context);
            }
            database = openDatabaseFromHelper(dbHelper, true);
        }
        return database;
    }

    /**
     * A failure in reopenDatabase is printed and then ignored. databaseOpened is set to true
     * before the get call, so it stays true even if opening throws.
     */
    public static SQLiteDatabase openDatabaseFromHelper(DealerDatabaseHelper dbHelper_, boolean writable) {
        try {
            dbHelper_.reopenDatabase();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (writable) {
            databaseOpened = true;
            return dbHelper_.getWritableDatabase();
        }
        databaseOpened = true;
        return dbHelper_.getReadableDatabase();
    }

    /**
     * Each call builds a new helper on the given context and overwrites both dbHelper and
     * database. Only the writable path sets databaseOpened.
     */
    public static SQLiteDatabase openDatabase(Context context, boolean readOnly) {
        dbHelper = new DealerDatabaseHelper(context);
        if (readOnly) {
            database = dbHelper.getReadableDatabase();
        } else {
            database = dbHelper.getWritableDatabase();
            databaseOpened = true;
        }
        return database;
    }

    public static String normalizeUrl(String url) {
        String resultURL = url;
        String normalizedURL = "";
        String eachpart = "";
        try {
            // StringTokenizer skips empty tokens, so the double slash after the scheme disappears
            // here and is put back by the "http:"/"https:" branch. A null url throws inside the
            // try, and the method returns null.
            StringTokenizer st = new StringTokenizer(url, "/");
            while (st.hasMoreElements()) {
                eachpart = st.nextElement().toString();

                // An image part gets no trailing slash, so it must be the last part; in
                // "a.jpg?x=1" the part ends in "?x=1", gets a slash and the URL is rejected.
                if (eachpart.toLowerCase().endsWith(".jpg") || eachpart.toLowerCase().endsWith(".jpeg") || eachpart.toLowerCase().endsWith(".png")) {
                    eachpart = eachpart.replaceAll("\\s", "%20");
                } else if (eachpart.toLowerCase().endsWith("http:") || eachpart.toLowerCase().endsWith("https:")) {
                    eachpart = eachpart + "//";
                } else {
                    eachpart = eachpart + "/";
                }
                eachpart = eachpart.replaceAll("\\s", "%20");
		        normalizedURL = normalizedURL + eachpart;
            }

            // If the URL has no parts, such as an empty string, normalizedURL stays empty and the
            // input is returned unchanged.
            if (normalizedURL != null && !TextUtils.isEmpty(normalizedURL)) {
                // The jpg test has no leading dot, so any URL whose text ends in "jpg" passes.
                if (normalizedURL.toLowerCase().endsWith(".png") || normalizedURL.toLowerCase().endsWith("jpg") || normalizedURL.toLowerCase().endsWith(".jpeg")) {
                    resultURL = normalizedURL;
                } else {
                    resultURL = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultURL;
    }


    /**
     * Returns the side length of a square thumbnail, picked from the bitmap's width. Widths under
     * 200, and any action other than 1 or 2, give 64. Action 2: 200 to 499 gives 200, 500 to 999
     * gives 250, 1000 to 1999 gives 300, 2000 to 3999 gives 400, and 4000 or over gives 450. Action
     * 1: 200 to 499 gives 100, 500 to 999 gives 150, 1000 to 1999 gives 250, 2000 to 3999 gives
     * 300, and 4000 or over gives 450. A null bitmap with action 1 or 2 throws.
     */
    public static int computeScaleSize(Bitmap bitmap, int action) {

        int scale_c = 64;
        // For example, a 1600-pixel-wide bitmap gives 300 with action 2 and 250 with action 1.
        if (action == 2) {
            if (bitmap.getWidth() >= 200) {
                if (bitmap.getWidth() < 500) {
                    scale_c = 200;
                } else if (bitmap.getWidth() >= 1000) {
                    if (bitmap.getWidth() < 2000) {
                        scale_c = 300;
                    } else if (bitmap.getWidth() < 4000) {
                        scale_c = 400;
                    } else if (bitmap.getWidth() >= 4000) {
                        scale_c = 450;
                    } else {
                        scale_c = 120;
                    }
                } else {
                    scale_c = 250;
                }
            }
        } else if (action == 1) {
            if (bitmap.getWidth() >= 200) {
                if (bitmap.getWidth() < 500) {
                    scale_c = 100;
                } else if (bitmap.getWidth() < 1000) {
                    scale_c = 150;
                } else if (bitmap.getWidth() >= 2000) {
                    if (bitmap.getWidth() < 4000) {
                        scale_c = 300;
                    } else if (bitmap.getWidth() >= 4000) {
                        scale_c = 450;
                    } else {
                        scale_c = 64;
                    }
                } else {
                    scale_c = 250;
                }
            }
        } else {
            scale_c = 64;
        }
        return scale_c;
    }

    /**
     * Rotates the bitmap to match the EXIF orientation tag of the file at path. Tags 6, 3 and 8
     * are the EXIF rotate-90, rotate-180 and rotate-270 values. Any other tag, including mirrored
     * ones, gives no rotation. An unreadable file leaves orientation at 0, and the default branch
     * applies.
     */
    public static Bitmap rotateBitmapByExif(Bitmap bitmap, String path) {
        if (bitmap != null) {
            int orientation = 0;
            try {
                ExifInterface exif = new ExifInterface(path);
                orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            Matrix matrix = new Matrix();

            switch (orientation) {
                case 6:
                    matrix.postRotate(90);
                    break;
                case 3:
                    matrix.postRotate(180);
                    break;
                case 8:
                    matrix.postRotate(270);
                    break;
                default:
                    break;
            }
            // The whole bitmap is redrawn through the matrix, so a 90 or 270 degree turn swaps
            // width and height. The filter flag smooths the rotated pixels.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }
        return bitmap;

    }

    /**
     * The pixels come from the content URI, but the EXIF orientation comes from imgFile, so both
     * must refer to the same picture. Any exception is printed, and the bitmap reached so far is
     * returned: null, scaled or unrotated.
     */
    public static Bitmap decodeBitmapFromUri(File imgFile, Uri data, Context context) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(data));

            int scale_c = computeScaleSize(bitmap, 1);
            // The output is always square, so the aspect ratio is lost. A 3000-pixel-wide source
            // becomes 300x300 with action 1.
            bitmap = Bitmap.createScaledBitmap(bitmap, scale_c, scale_c, false);

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The bitmap goes through a JPEG round trip at quality 100 before rotation, so the
            // rotated result is decoded from the compressed bytes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            ByteArrayInputStream bis = new ByteArrayInputStream(bao.toByteArray());
            bitmap = BitmapFactory.decodeStream(bis);

            bitmap = rotateBitmapByExif(bitmap, imgFile.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Decodes the file at a reduced sample size. When method is 1 it also scales the result to a
     * square with computeScaleSize action 2. The result is rotated by the file's EXIF tag.
     */
    public static Bitmap decodeSampledBitmap(File imgFile, int scaleFactor, int method) {

        Bitmap srcBitmap = null;
        BitmapFactory.Options btmpOptions;

        try {
            btmpOptions = new BitmapFactory.Options();
            btmpOptions.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, this pass only fills the size fields of btmpOptions and
            // returns no pixels.
            BitmapFactory.decodeStream(new FileInputStream(imgFile.getAbsolutePath()), null, btmpOptions);

            // The decoder rounds inSampleSize down to a power of two. A scaleFactor of 4 gives a
            // quarter of the width and height, and 3 acts like 2.
            btmpOptions.inSampleSize = scaleFactor;
            // This is a 49152-byte scratch buffer that the decoder reuses while reading.
            btmpOptions.inTempStorage = new byte[16 * 3072];
            btmpOptions.inJustDecodeBounds = false;

            InputStream inputStream = new FileInputStream(imgFile.getAbsolutePath());
            srcBitmap = BitmapFactory.decodeStream(inputStream, null, btmpOptions);

            if (method == 1) {
                int scale_c = computeScaleSize(srcBitmap, 2);
                // For example, a decoded width of 1200 gives a 300x300 bitmap.
                srcBitmap = Bitmap.createScaledBitmap(srcBitmap, scale_c, scale_c, false);
            }

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
            return rotateBitmapByExif(srcBitmap, imgFile.getAbsolutePath());

        } catch (FileNotFoundException fe) {
            // missing file: no bitmap is returned
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        }

        // A file that is missing or runs out of memory gives null. A file that exists but does not
        // decode leaves srcBitmap null, and the NullPointerException that follows is not caught
        // here.
        return null;

    }

    /**
     * Appends one entry to <external storage>/<app name>/log/Request.txt when external storage is
     * mounted, and does nothing otherwise. Each entry begins on a new line with the local date and
     * time, followed directly by text with no separator. Errors are printed and not rethrown.
     */
    public static void appendRequestLog(String text, Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {

                File sdCard = Environment.getExternalStorageDirectory();
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                String date = dateFormat.format(new Date());
                File dir = new File(sdCard.getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + "/log");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File logFile = new File(dir, "Request.txt");
                BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));

                buf.append("\nRequest Log at::" + date + text);
                buf.newLine();
                buf.close();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * In MapBuilder.createEvent the fields are category, action, label and value. Every hit uses
     * "UX" as its category, so the category argument is sent as the action and the action argument
     * as the label.
     */
    public static void trackEvent(String category, String action) {
	        if (tracker != null) {
		        tracker.send(MapBuilder.createEvent("UX", category, action, null).build());
        }
    }

    public static void trackScreenView() {
        if (tracker != null) {
            tracker.send(MapBuilder.createAppView().build());
        }
    }

    public static void clearCustomDimension() {
	        if (tracker != null) {
		        tracker.set("&cd", null);
        }
    }

    /**
     * A field set on the tracker stays there and is sent with every later hit, trackScreenView
     * included, until clearCustomDimension nulls it.
     */
    public static void setCustomDimension(String value) {
	        if (tracker != null) {
		        tracker.set("&cd", value);
        }
    }

   public static boolean isNetworkAvailable(Context context) {
        // The method is true only when there is an active network that is both available and
        // connected; no active network gives false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected());
    }

   public static void putBooleanPreference(String key, boolean value) {

        preferencesEditor.putBoolean(key, value);
        preferencesEditor.commit();
    }

   /**
    * True the first time the app asks for this permission, and from then on false. The platform
    * shows no rationale before a first request, so a rationale check alone never asks at all.
    */
   public static boolean firstPermissionRequest(String permission) {
        // The key is "permission_asked_" plus the permission name. It is marked as asked before
        // the caller makes the request.
        boolean first = !getBooleanPreference("permission_asked_" + permission);
        putBooleanPreference("permission_asked_" + permission, true);
        return first;
    }

   public static int getIntPreference(String key) {
        return preferences.getInt(key, 0);
    }

   public static boolean getBooleanPreference(String key) {
        return preferences.getBoolean(key, false);
    }

   public static void putIntPreference(String key, int value) {
        preferencesEditor.putInt(key, value);
        preferencesEditor.commit();
    }

   public void applyFontToButtons(Button... buttons) {

        for (int i = 0; i < buttons.length; i++) {
            // Each element creates a new Typeface from the asset, since getRegularTypeface loads
            // it on every call.
            buttons[i].setTypeface(getRegularTypeface());
        }
    }

    public void applyFontToTextViews(TextView... textViews) {


        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTypeface(getRegularTypeface());
        }
    }

    public void applyBoldFontToTextViews(TextView... textViews) {


        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTypeface(getBoldTypeface());
        }
    }

    public Typeface getRegularTypeface() {
        // createFromAsset throws a RuntimeException if the font asset cannot be loaded.
        return Typeface.createFromAsset(getAssets(), "fonts/DroidSans.ttf");
    }

    public Typeface getBoldTypeface() {
        return Typeface.createFromAsset(getAssets(), "fonts/DroidSans-Bold.ttf");
    }

    public static void setDealerLogoUrl(String dealerLogoUrl) {
        DealershipApplication.dealerLogoUrl = dealerLogoUrl;
    }

    public static String getVehicleImagePath() {
        return vehicleImagePath;
    }

    public static void setVehicleImagePath(String vehicleImagePath) {
        DealershipApplication.vehicleImagePath = vehicleImagePath;
    }

    public static void setVersionNumber(String vNo) {
        preferencesEditor.putString("version_no", vNo);
        preferencesEditor.commit();
    }

	   public static boolean isPlayServicesAvailable(Context context){
        // Any result other than SUCCESS gives false, including an installed service that is
        // outdated or disabled.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

	/**
	 * This reads the same file and the same false default as getBooleanPreference, so the two can
	 * be used interchangeably, as can storeBooleanPreference and putBooleanPreference.
	 */
	public static boolean getBooleanFlag(String key){
        return preferences.getBoolean(key, false);
    }

	public static void storeBooleanPreference(String key, boolean status_){

        preferencesEditor.putBoolean(key, status_);
        preferencesEditor.commit();
    }

	/**
	 * This only checks that the package is installed; unlike isPlayServicesAvailable, it does not
	 * check version or enabled state.
	 */
	public static boolean hasGoogleMobileServices(Context context){
        boolean hasService = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
        }catch (PackageManager.NameNotFoundException ne){
            hasService = false;
        }
        return hasService;
    }

	public static boolean hasSimCard(Context context){
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        boolean status_ = true;
        // Absent, network-locked and unknown SIM states give false. Every other state, including
        // ready and PIN or PUK required, leaves the result true.
        switch (simState){
            case TelephonyManager.SIM_STATE_ABSENT:
                status_ = false;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                status_ = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                status_  = false;
                break;
        }
        return  status_;
    }

	public static void enablePushNotifications(){
        // This writes to a different preference file from the one opened in onCreate, so the
        // static int accessors do not see this flag. appContext is null before onCreate.
        appContext.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE).edit().putInt("push_noti", 1).commit();
    }

    // pattern ids of InputValidator.validate
    public static int EMAIL_PATTERN = 2, INVALID_PHONE_PATTERN = 4;
}
