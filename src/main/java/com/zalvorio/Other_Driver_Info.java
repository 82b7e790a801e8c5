/*
 * Collects details of the other driver in a collision: text fields for name, phone, license,
 * plate, insurance company and policy, plus three photo slots. onCreateView binds the views, reads
 * the user id and collision id from shared preferences, fills the fields from the local collision
 * record, and starts a LoadImageTask for each stored photo path. A tap on a photo slot either
 * opens a gallery/camera choice or shows a preview popup, and the returned picture reaches the
 * slot through onActivityResult or ShowPendingImageTask. Save writes the form to the local
 * database through saveData, then posts it with WebServiceTask, and the reply comes back through
 * onResponse to handleSaveResponse. Nearly all state sits in static fields, so onCreateView must
 * run first to set appContext, the views and the database handles that every other method reads.
 */
package com.zalvorio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import app.BaseFragment;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.LoadingDialog;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;

/**
 * The fragment is its own click listener for the three photo views and the save button, and its
 * own ResponseListener, so the web service reply for a save lands in onResponse on this object.
 */
public class Other_Driver_Info extends BaseFragment implements OnClickListener, ResponseListener {

    /**
     * Package-private and static, so classes in this package can reach this field without a
     * fragment instance; it is assigned in onCreateView.
     */
    static EditText driverPhoneField;

    static EditText insurancePolicyField;

    private TextView image1Label, image2Label, image3Label;

    /**
     * Kept so showImagePreview has a view to anchor its popup to; it is replaced each time
     * onCreateView inflates the layout.
     */
    private static View rootView;

    /**
     * hasUnsavedChanges is set true whenever a photo slot receives a new picture, and false in
     * submitForm and after a successful save reply; saveInFlight is only cleared here, on success.
     */
    public static boolean saveInFlight, hasUnsavedChanges;
    private static String vehicleAddress;
    /**
     * Reassigned by loadSavedFields, loadPicturePaths and saveData, each of which queries the
     * record for the current collisionId.
     */
    private static Cursor cursor;
    /**
     * Set in onClick to the id of the tapped photo view; the gallery branch (code 200) of
     * onActivityResult and ShowPendingImageTask read it to decide which slot gets the new picture.
     */
    private int selectedImageViewId;
    /**
     * pendingPath and pendingBitmap pass a camera result from showPendingBitmap to
     * ShowPendingImageTask, which is started with no arguments and reads these fields instead.
     */
    private String pendingPath;
    private Bitmap pendingBitmap;

    /**
     * Copies of the record's column values taken in loadSavedFields; platePicValue and
     * otherPlatePicPath are both read from the same plate picture column.
     */
    private static String driverNameValue, driverPhoneValue, platePicValue, otherPlatePicPath, insuranceCompany, insurancePolicyPicPath, analyticsScreenName;
    static Context appContext;
    private static SharedPreferences prefs;
    private static Editor prefsEditor;
    private static DealerDatabaseHelper dbHelper;
    private static SQLiteDatabase database;
    private static JSONObject requestJson, responseJson;
    /**
     * image1Path to image3Path hold the file path of each photo slot and are saved to
     * collision_image6, 7 and 8 by saveData; capturePath is the output file handed to the camera
     * and read back for request codes 100 and 300.
     */
    private static String userId, image1Path, image2Path, image3Path, capturePath;
    /**
     * collisionId defaults to 0 when the preferences hold no collision_id; submitCode is set to 1
     * just before each post.
     */
    private static int collisionId, submitCode;
    private ResponseListener responseListener;

    private static EditText driverNameField, driverLicenseField, platePicField, insuranceCompanyField;
    /**
     * One bitmap per slot. onClick uses null to choose between opening the picker and showing the
     * preview, and onCreateView resets all three because static fields outlive a fragment
     * instance.
     */
    private static Bitmap image1Bitmap, image2Bitmap, image3Bitmap;

    private static ImageView image1View, image2View, image3View;
    private CrashHandler crashHandler;
    /**
     * Created in onCreateView as three null entries, so loadPicturePaths can call set on indexes 0
     * to 2 and leave an index null when its slot has no picture.
     */
    private ArrayList<String> picturePaths;
    private Button saveButton;
    /**
     * Built in saveData; on success handleSaveResponse writes Id into it, so a success reply
     * relies on saveData having created the bundle first.
     */
    private static Bundle formBundle;
    /**
     * onClick leaves exactly one of these true for the tapped slot. Request codes 0 and 100 in
     * onActivityResult choose the slot from them, and when all three are false those branches
     * return without changing anything.
     */
    private static boolean editingImage1 = false, editingImage2 = false, editingImage3 = false;
    /**
     * Notified through onSaved only after a reply with result code 0, and only if one has been
     * assigned.
     */
    private static SaveListener saveListener;
    public static interface SaveListener {
        void onSaved();
    }
    /**
     * Registered on all six text fields in onResume.
     */
    public TextWatcher textChangeWatcher= new OtherDriverTextWatcher(this);

    /**
     * Inflates the replaceimage layout into a focusable popup sized to its content and centered
     * over rootView. The bitmap goes into its image view, and its replace and close buttons get
     * listeners that hold the popup so they can dismiss it. Any exception while building it is
     * printed and no popup stays on screen.
     */
    private void showImagePreview(Bitmap bmp) {
        try {
            LayoutInflater inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewPopup = inflater.inflate(R.layout.replaceimage, null);
            final PopupWindow popupWin = new PopupWindow(viewPopup, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWin.showAtLocation(rootView, Gravity.CENTER, 0, 0);

            Button closeButton = (Button) viewPopup.findViewById(R.id.closebutton);
            ImageView image = (ImageView) viewPopup.findViewById(R.id.replace_image);
            image.setImageBitmap(bmp);
            Button replaceBtn = (Button) viewPopup.findViewById(R.id.replacebutton);
            replaceBtn.setOnClickListener(new OtherDriverPopupDismissSaveListener(this, popupWin));
            closeButton.setOnClickListener(new OtherDriverPopupDismissListener(this, popupWin));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null or empty path and for a directory. Paths starting with "content" are
     * decoded through decodeBitmapFromUri; others through decodeSampledBitmap.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        if (path != null) {
            Uri uri = Uri.parse(path);
            // Uri.parse runs before this emptiness test, so an empty string is parsed but never
            // decoded and the method returns null.
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (uri.toString().startsWith("content")) {
                    bitmap = DealershipApplication.decodeBitmapFromUri(file, uri, appContext);
                } else if (!file.isDirectory()) {
                    bitmap = DealershipApplication.decodeSampledBitmap(file, 10, 0);
                }
            }
        }
        return bitmap;
    }
    /**
     * Reads the first row of the record for collisionId into the six text fields and the matching
     * static copies. When no row exists, the fields keep whatever text they already had. The plate
     * field is filled from the plate picture column, and the policy field from the insurance
     * number picture column.
     */
    private void loadSavedFields() {
        cursor = dbHelper.getCollisionDetails(database, collisionId);
        if (cursor.moveToNext()) {
            driverNameField.setText(cursor.getString(cursor.getColumnIndex("collision_other_drivername")));
            driverPhoneField.setText(cursor.getString(cursor.getColumnIndex("collision_other_driverphone")));
            driverLicenseField.setText(cursor.getString(cursor.getColumnIndex("collision_other_driverlic")));
            platePicField.setText(cursor.getString(cursor.getColumnIndex("collision_other_driver_plate_pic")));
            insuranceCompanyField.setText(cursor.getString(cursor.getColumnIndex("collision_other_driver_insurance_co")));
            insurancePolicyField.setText(cursor.getString(cursor.getColumnIndex("collision_other_driver_insurance_no_pic")));
            driverNameValue = cursor.getString(cursor.getColumnIndex("collision_other_drivername"));
            driverPhoneValue = cursor.getString(cursor.getColumnIndex("collision_other_driverphone"));
            platePicValue = cursor.getString(cursor.getColumnIndex("collision_other_driver_plate_pic"));
            otherPlatePicPath = cursor.getString(cursor.getColumnIndex("collision_other_driver_plate_pic"));
            insuranceCompany = cursor.getString(cursor.getColumnIndex("collision_other_driver_insurance_co"));
            insurancePolicyPicPath = cursor.getString(cursor.getColumnIndex("collision_other_driver_insurance_no_pic"));
        }
    }

    /**
     * Clears the unsaved flag before the save starts; handleSaveResponse clears it again when the
     * reply reports success.
     */
    private void submitForm() {
        hasUnsavedChanges = false;
        saveData(responseListener);
    }
    /**
     * Re-reads collision_id from preferences on every resume, so a record chosen elsewhere is the
     * one reloaded below. It then attaches the shared text watcher to all six fields.
     */
    @Override
    public void onResume() {
        super.onResume();
        prefs = appContext.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
        collisionId = prefs.getInt("collision_id", 0);
        // This is a one-shot flag keyed by the screen title string. It is reset to false before
        // the reload, so each raise of the flag reloads the fields once, from the collision_id
        // just read.
        if (DealershipApplication.getBooleanFlag(getResources().getString(R.string.other_driver_info_title))) {
            DealershipApplication.storeBooleanPreference(getResources().getString(R.string.other_driver_info_title), false);
            loadSavedFields();
        }

        driverNameField.addTextChangedListener(textChangeWatcher);
        driverPhoneField.addTextChangedListener(textChangeWatcher);
        driverLicenseField.addTextChangedListener(textChangeWatcher);
        platePicField.addTextChangedListener(textChangeWatcher);
        insuranceCompanyField.addTextChangedListener(textChangeWatcher);
        insurancePolicyField.addTextChangedListener(textChangeWatcher);

    }
    /**
     * Records the screen view with the application's tracker each time the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        DealershipApplication.trackScreenView();
    }
    /**
     * Shows the same two-option dialog as pickImageSource, but the choices are handled by
     * OtherDriverImageDialogListener instead. onClick does not call this method.
     */
    public void chooseImageSource() {
        String[] options = { "Gallery ", "Camera" };
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
        alertDialog.setTitle("Select").setItems(options, new OtherDriverImageDialogListener(this));
        alertDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is stored in the static rootView, which showImagePreview later uses as the
        // popup anchor.
        rootView = inflater.inflate(R.layout.other_driverinfo, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        analyticsScreenName = getResources().getString(R.string.other_driver_screen_clicked);
        DealershipApplication.setCustomDimension(analyticsScreenName);
        // appContext must be set before anything else here, because the dialogs, the database
        // lookups and the preference reads below all go through it.
        appContext = getActivity();
        responseListener = this;
        // Arrays.asList over a new String[3] gives three nulls; copying them into an ArrayList
        // gives a list whose size stays 3 while set is used on indexes 0 to 2.
        picturePaths = new ArrayList<String>(Arrays.asList(new String[3]));

        crashHandler = new CrashHandler(appContext);
        // Installs CrashHandler as the default uncaught exception handler for every thread in the
        // process, not only for this screen.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        Drawable background = getResources().getDrawable(R.drawable.central_bg);
        getActivity().getWindow().setBackgroundDrawable(background);
        // The bitmaps are static, so without this reset a new fragment would start with pictures
        // from the previous one and onClick would offer a preview instead of the picker.
        image1Bitmap = null;
        image2Bitmap = null;
        image3Bitmap = null;
        driverNameField = (EditText) rootView.findViewById(R.id.colli_1_drivername);
        driverPhoneField = (EditText) rootView.findViewById(R.id.colli_1_phno);
        // Only the phone field gets a touch listener; the policy field below gets an editor action
        // listener instead.
        driverPhoneField.setOnTouchListener(new OtherDriverTouchFocusListener(this));

        driverLicenseField = (EditText) rootView.findViewById(R.id.colli_1_driverLic);
        platePicField = (EditText) rootView.findViewById(R.id.colli_1_Licplate);
        insuranceCompanyField = (EditText) rootView.findViewById(R.id.colli_1_insuranceComp);
        insurancePolicyField = (EditText) rootView.findViewById(R.id.colli_1_policy);
        driverNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        driverLicenseField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        platePicField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        insurancePolicyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        insuranceCompanyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        insurancePolicyField.setOnEditorActionListener(new OtherDriverEditorActionListener(this));

        image1View = (ImageView) rootView.findViewById(R.id.other_image1);
        image2View = (ImageView) rootView.findViewById(R.id.other_image2);
        image3View = (ImageView) rootView.findViewById(R.id.other_image3);

        // A fresh request object; saveData replaces it again before each post.
        requestJson = new JSONObject();
        database = DealershipApplication.getDatabase(appContext);
        dbHelper = DealershipApplication.getDbHelper(appContext);

        prefs = appContext.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // userId stays null when no user_id is stored yet; handleSaveResponse fills it from the
        // server reply on the first successful save.
        userId = prefs.getString("user_id", null);
        vehicleAddress = prefs.getString("collision_vehicle", "");
        // Writes collision_id back unchanged and stores the collision_vehicle value under
        // collision_address. Each put is committed on its own.
        collisionId = prefs.getInt("collision_id", 0);
        prefsEditor.putInt("collision_id", collisionId);
        prefsEditor.commit();
        prefsEditor.putString("collision_address", "" + vehicleAddress);
        prefsEditor.commit();
        // The labels must be bound before loadPicturePaths, because the LoadImageTask instances it
        // starts write "edit picture" text into them when they finish.
        image1Label = (TextView) rootView.findViewById(R.id.first_picture_text);
        image2Label = (TextView) rootView.findViewById(R.id.second_picture_text);
        image3Label = (TextView) rootView.findViewById(R.id.third_picture_text);
        // Both loads query the same record. The text fields are filled first, and then the photo
        // slots are filled asynchronously.
        loadSavedFields();
        loadPicturePaths();
        saveButton = (Button) rootView.findViewById(R.id.colli_others_saveContinue);
        // Click listeners are attached last, once every slot's path and bitmap field has its
        // starting value.
        image1View.setOnClickListener(this);
        image2View.setOnClickListener(this);
        image3View.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        return rootView;

    }

    /**
     * Looks up the file system path behind a media content URI by querying its DATA column. It
     * returns null when the query gives no cursor; otherwise it returns the value in the cursor's
     * first row.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    // 0 and 200: picked from the gallery, 100 and 300: taken with the camera into capturePath
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent imageReturnedIntent) {
        // path and image stay null unless a branch below fills them; a null image can still be
        // written into a slot by the gallery branches.
        String path = null;
        Bitmap image = null;
        if (requestcode == 0) {
            String filePath;
            // A null intent, as on a cancelled pick, leaves every slot unchanged and shows no
            // message.
            if (imageReturnedIntent != null) {
                filePath = getRealPathFromUri(imageReturnedIntent.getData());
                if (filePath != null) {
                    path = filePath.toString();
                    try {
                        Uri uriPath = Uri.parse(path);
                        File file = new File(path);
                        // The stored path is the absolute file path, so a plain path is kept as
                        // given and never starts with "content" here.
                        path = file.getAbsolutePath();
                        if (uriPath.toString().startsWith("content")) {
                            image = DealershipApplication.decodeBitmapFromUri(file, uriPath, appContext);
                        } else {
                            image = DealershipApplication.decodeSampledBitmap(file, 10, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (editingImage1) {
                        image1Path = path;
                        image1View.setScaleType(ScaleType.FIT_XY);
                        image1View.setImageBitmap(image);
                        image1Label.setText(getResources().getString(R.string.edit_picture));
                        image1Bitmap = image;
                    } else if (editingImage2) {
                        image2Path = path;
                        image2View.setScaleType(ScaleType.FIT_XY);
                        image2View.setImageBitmap(image);
                        image2Label.setText(getResources().getString(R.string.edit_picture));
                        image2Bitmap = image;
                    } else if (editingImage3) {
                        image3Path = path;
                        image3View.setScaleType(ScaleType.FIT_XY);
                        image3View.setImageBitmap(image);
                        image3Label.setText(getResources().getString(R.string.edit_picture));
                        image3Bitmap = image;
                    } else {
                        // None of the editing flags is set, so the method returns before
                        // hasUnsavedChanges is raised.
                        return;
                    }
                    hasUnsavedChanges = true;
                } else {
                    // The content URI gave no file path, so the user gets the error_image dialog
                    // and no slot changes.
                    new MessageDialog(appContext, appContext.getResources().getString(R.string.error_image));
                }
            }
        } else if (requestcode == 100) {
            try {
                Uri uriPath = Uri.parse(capturePath);
                File file = new File(capturePath);
                path = file.getAbsolutePath();
                if (uriPath.toString().startsWith("content")) {
                    image = DealershipApplication.decodeBitmapFromUri(file, uriPath, appContext);
                } else {
                    image = DealershipApplication.decodeSampledBitmap(file, 10, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image != null) {
                if (editingImage1) {
                    hasUnsavedChanges = true;
                    image1Path = path;
                    image1View.setScaleType(ScaleType.FIT_XY);
                    image1View.setImageBitmap(image);
                    image1Label.setText(getResources().getString(R.string.edit_picture));
                    image1Bitmap = image;
                    // The captured path is also passed to DealershipApplication.setOtherImage1Path.
                    // loadPicturePaths reads getOtherImage1Path back when slot 1 has no stored path.
                    DealershipApplication.setOtherImage1Path(image1Path);
                } else if (editingImage2) {
                    hasUnsavedChanges = true;
                    image2Path = path;
                    image2View.setScaleType(ScaleType.FIT_XY);
                    image2View.setImageBitmap(image);
                    image2Label.setText(getResources().getString(R.string.edit_picture));
                    image2Bitmap = image;
                    DealershipApplication.setOtherImage1Path(image2Path);
                } else if (editingImage3) {
                    hasUnsavedChanges = true;
                    image3Path = path;
                    image3View.setScaleType(ScaleType.FIT_XY);
                    image3View.setImageBitmap(image);
                    image3Label.setText(getResources().getString(R.string.edit_picture));
                    image3Bitmap = image;
                    DealershipApplication.setOtherImage1Path(image3Path);
                } else {
                    return;
                }
            }

        } else if (requestcode == 200) {
            Uri selectedImage = null;
            if (imageReturnedIntent != null) {
                try {
                    selectedImage = imageReturnedIntent.getData();
                    String filePath = getRealPathFromUri(selectedImage);
                    if (filePath != null) {
                        path = filePath.toString();
                        Uri uriPath = Uri.parse(path);
                        File file = new File(path);
                        path = file.getAbsolutePath();
                        if (uriPath.toString().startsWith("content")) {
                            image = DealershipApplication.decodeBitmapFromUri(file, uriPath, appContext);
                        } else {
                            image = DealershipApplication.decodeSampledBitmap(file, 10, 0);
                        }
                        if (selectedImage != null) {
                            hasUnsavedChanges = true;
                            switch (selectedImageViewId) {
                                case R.id.other_image1:
                                    image1Path = path;
                                    image1View.setImageBitmap(image);
                                    image1Label.setText(getResources().getString(R.string.edit_picture));
                                    image1Bitmap = image;
                                    break;
                                case R.id.other_image2:
                                    image2Path = path;
                                    image2View.setImageBitmap(image);
                                    image2Label.setText(getResources().getString(R.string.edit_picture));
                                    image2Bitmap = image;
                                    break;
                                case R.id.other_image3:
                                    image3Path = path;
                                    image3View.setImageBitmap(image);
                                    image3Label.setText(getResources().getString(R.string.edit_picture));
                                    image3Bitmap = image;
                                    break;

                            }
                        }
                    } else {
                        new MessageDialog(appContext, appContext.getResources().getString(R.string.error_image));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestcode == 300 && resultcode == Activity.RESULT_OK) {
            Uri uriPath = Uri.parse(capturePath);
            File file = new File(capturePath);
            if (uriPath.toString().startsWith("content")) {
                image = DealershipApplication.decodeBitmapFromUri(file, uriPath, appContext);
            } else {
                image = DealershipApplication.decodeSampledBitmap(file, 10, 0);
            }
            showPendingBitmap(image, file.getAbsolutePath());
        }
    }

    /**
     * The bitmap and path are parked in fields because ShowPendingImageTask is executed without
     * arguments; the task reads them when it runs.
     */
    public void showPendingBitmap(Bitmap bitmap, String path) {
        pendingBitmap = bitmap;
        pendingPath = path;
        new ShowPendingImageTask().execute();
    }

    /**
     * doInBackground only returns the parked bitmap. onPostExecute runs on the UI thread, reads
     * pendingBitmap and pendingPath directly, and uses selectedImageViewId to pick the slot; any
     * other id changes nothing.
     */
    public class ShowPendingImageTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return pendingBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Bitmap bitmap = pendingBitmap;
            switch (selectedImageViewId) {
                case R.id.other_image1:
                    hasUnsavedChanges = true;
                    image1Path = pendingPath;
                    image1View.setImageBitmap(bitmap);
                    image1Label.setText(getResources().getString(R.string.edit_picture));
                    image1View.setScaleType(ScaleType.FIT_XY);
                    image1Bitmap = bitmap;
                    DealershipApplication.setOtherImage1Path(image1Path);
                    break;
                case R.id.other_image2:
                    hasUnsavedChanges = true;
                    image2Path = pendingPath;
                    image2View.setImageBitmap(bitmap);
                    image2View.setScaleType(ScaleType.FIT_XY);
                    image2Bitmap = bitmap;
                    image2Label.setText(getResources().getString(R.string.edit_picture));
                    DealershipApplication.setOtherImage1Path(image2Path);
                    break;
                case R.id.other_image3:
                    hasUnsavedChanges = true;
                    image3Path = pendingPath;
                    DealershipApplication.setOtherImage1Path(image3Path);
                    image3View.setImageBitmap(bitmap);
                    image3Label.setText(getResources().getString(R.string.edit_picture));
                    image3View.setScaleType(ScaleType.FIT_XY);
                    image3Bitmap = bitmap;
                    break;
            }
        }

    }

    /**
     * Fills requestJson with the form's current text plus fixed values: CollisionNo "2",
     * PersonalProfileCollisionNo "1", and empty strings for the plate, plate picture and insurance
     * number keys. The three photo paths are not part of this request; saveData stores them only
     * in the local database. A JSONException is printed and the request is still sent with
     * whatever keys were already put. The reply reaches the given listener's onResponse.
     */
    public void postOtherDriverInfo(ResponseListener responseListener) {
        try {
            requestJson.put("userId", userId);
            requestJson.put("CollisionID", collisionId);
            requestJson.put("webservice", "submitOtherDriverInfo");
            requestJson.put("CollisionOtherDriverInsuranceCo", insuranceCompanyField.getText().toString());
            requestJson.put("CollisionOtherDriverName", driverNameField.getText().toString());
            requestJson.put("CollisionOtherDriverLicPic", platePicField.getText().toString());
            requestJson.put("CollisionOtherDriverLic", driverLicenseField.getText().toString());
            requestJson.put("CollisionOtherDriverPhone", driverPhoneField.getText().toString());
            requestJson.put("CollisionNo", "2");
            requestJson.put("PersonalProfileUserId", userId);
            requestJson.put("PersonalProfileCollisionNo", "1");
            requestJson.put("CollisionOtherDriverPlate", "");
            requestJson.put("CollisionOtherDriverPlatePic", "");
            requestJson.put("CollisionOtherDriverInsuranceNoPic", insurancePolicyField.getText().toString());
            requestJson.put("CollisionOtherDriverInsuranceNo", "");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        submitCode = 1;
        // The JSON is sent as a single string argument, so WebServiceTask builds the HTTP call
        // from its text.
        new WebServiceTask(appContext, responseListener).execute(new String[] { requestJson.toString() });
    }

    /**
     * Every reply, whether success or failure, is handled by handleSaveResponse.
     */
    @Override
    public void onResponse(String serviceResponse) {
        handleSaveResponse(serviceResponse);
    }

    /**
     * Fills up to three photo slots from collision_image6, collision_image7 and collision_image8
     * of the current record. An empty slot falls back to a value from DealershipApplication
     * getOtherImage1Path, getOtherImage2Path or getOtherImage3Path. The list holds one entry per
     * slot and the index is the slot number passed to LoadImageTask; a slot with no picture is
     * skipped.
     */
    private void loadPicturePaths() {
        cursor = dbHelper.getCollisionDetails(database, collisionId);
        if (cursor.moveToNext()) {
            image1Path = cursor.getString(cursor.getColumnIndex("collision_image6"));
            image2Path = cursor.getString(cursor.getColumnIndex("collision_image7"));
            image3Path = cursor.getString(cursor.getColumnIndex("collision_image8"));
            if (image1Path != null && image1Path != "") {
                picturePaths.set(0, image1Path);
            } else if (DealershipApplication.getOtherImage1Path() == null || DealershipApplication.getOtherImage1Path() == "") {
                //Do nothing
            } else {
                image1Path = DealershipApplication.getOtherImage1Path();
                picturePaths.set(0, DealershipApplication.getOtherImage1Path());
            }
            if (image2Path != null && image2Path != "") {
                picturePaths.set(1, image2Path);
            } else if (DealershipApplication.getOtherImage2Path() == null || DealershipApplication.getOtherImage2Path() == "") {
                //Do nothing
            } else {
                image2Path = DealershipApplication.getOtherImage2Path();
                picturePaths.set(1, DealershipApplication.getOtherImage2Path());
            }
            if (image3Path != null) {
                picturePaths.set(2, image3Path);
            } else if (DealershipApplication.getOtherImage3Path() == null || DealershipApplication.getOtherImage3Path() == "") {
                //Do nothing
            } else {
                image3Path = DealershipApplication.getOtherImage3Path();
                picturePaths.set(2, DealershipApplication.getOtherImage3Path());
            }
            // Each slot with a non-empty path gets its own LoadImageTask and loading dialog. For
            // example, with only slots 0 and 2 filled, two tasks start, with positions 0 and 2.
            for (int i = 0; i < picturePaths.size(); i++) {
                if (!TextUtils.isEmpty(picturePaths.get(i))) {
                    loadImageAsync(picturePaths.get(i), i);
                }
            }
        }
    }
    /**
     * The slot index is passed as text because the task's parameters are strings; LoadImageTask
     * parses it back with Integer.parseInt. An OutOfMemoryError raised while starting the task is
     * answered with the out_of_memory dialog.
     */
    public void loadImageAsync(String path, int position) {
        try {
            new LoadImageTask().execute(new String[] { path, "" + position });
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            new MessageDialog(appContext, getResources().getString(R.string.out_of_memory));
        }
    }

    /**
     * onPreExecute shows a LoadingDialog on the UI thread, and doInBackground decodes the picture
     * off that thread. onPostExecute puts the bitmap, path and label into the slot given by index
     * and dismisses the dialog. Both sides of the "sdcard" test make the same assignments, and an
     * index outside 0 to 2 only dismisses the dialog.
     */
    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        Uri uri;
        String path;
        int index;
        private LoadingDialog progressDialog;
        @Override
        protected Bitmap doInBackground(String... params) {
            path = params[0];
            uri = Uri.parse(path);
            // params[1] is the slot index as text, for example "2" for the third slot.
            index = Integer.parseInt(params[1]);
            File file = new File(path);
            pendingPath = file.getAbsolutePath();
            if (uri.toString().startsWith("content")) {
                return DealershipApplication.decodeBitmapFromUri(file, uri, appContext);
            } else {
                // File paths are decoded with arguments 16 and 0, while loadBitmap and
                // onActivityResult pass 10 and 0 for the same kind of file.
                return DealershipApplication.decodeSampledBitmap(file, 16, 0);
            }
        }
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // progressDialog is always set by onPreExecute before this runs, so every case can
            // dismiss it.
            if (path.contains("sdcard")) {
                switch (index) {
                    case 0:
                        image1Bitmap = result;
                        image1View.setScaleType(ScaleType.FIT_XY);
                        image1View.setImageBitmap(result);
                        image1Label.setText(getResources().getString(R.string.edit_picture));
                        image1Path = path;
                        progressDialog.dismiss();
                        break;
                    case 1:
                        image2Bitmap = result;
                        image2View.setScaleType(ScaleType.FIT_XY);
                        image2Label.setText(getResources().getString(R.string.edit_picture));
                        image2View.setImageBitmap(result);
                        image2Path = path;
                        progressDialog.dismiss();
                        break;
                    case 2:
                        image3Bitmap = result;
                        image3View.setScaleType(ScaleType.FIT_XY);
                        image3Label.setText(getResources().getString(R.string.edit_picture));
                        image3View.setImageBitmap(result);
                        image3Path = path;
                        progressDialog.dismiss();
                        break;
                    default:
                        progressDialog.dismiss();
                        break;
                }
            } else {
                switch (index) {
                    case 0:
                        image1Bitmap = result;
                        image1View.setScaleType(ScaleType.FIT_XY);
                        image1Label.setText(getResources().getString(R.string.edit_picture));
                        image1View.setImageBitmap(result);
                        image1Path = path;
                        progressDialog.dismiss();
                        break;
                    case 1:
                        image2Bitmap = result;
                        image2View.setScaleType(ScaleType.FIT_XY);
                        image2Label.setText(getResources().getString(R.string.edit_picture));
                        image2View.setImageBitmap(result);
                        image2Path = path;
                        progressDialog.dismiss();
                        break;
                    case 2:
                        image3Bitmap = result;
                        image3View.setScaleType(ScaleType.FIT_XY);
                        image3Label.setText(getResources().getString(R.string.edit_picture));
                        image3View.setImageBitmap(result);
                        image3Path = path;
                        progressDialog.dismiss();
                        break;
                    default:
                        progressDialog.dismiss();
                        break;
                }
            }

        }
        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(appContext);
            progressDialog.show();
            super.onPreExecute();
        }
    }
    /**
     * Builds a file name in a folder named after app_name under external storage, creating the
     * folder if it is missing, then opens the camera with request code 300. mkdir creates only the
     * last level of the path.
     */
    public void captureNewImage() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdir();
        }
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the plus one; HOUR is the 12-hour value, and no part
        // is zero-padded. For example, day 5, month index 2, hour 3, minute 7 and second 9 give
        // "5-3-<year> 3-7-9".
        String formattedDate = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR)
                + "-" + calendar.get(Calendar.MINUTE) + "-" + calendar.get(Calendar.SECOND);
        // The timestamp goes into the name "Other_Driver_Info(<timestamp>).png", so two captures
        // within the same second get the same capturePath.
        capturePath = String.format(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/%s.png", "Other_Driver_Info(" + formattedDate
                + ")");
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        startActivityForResult(imageIntent, 300);
    }

    /**
     * Reads the current text, the three photo paths and collision_id into a Bundle whose keys are
     * the table's column names. It then updates the record if one exists or inserts a new one. The
     * local write finishes before postOtherDriverInfo sends the request, so the database holds the
     * form even when the post fails.
     */
    public void saveData(ResponseListener responseListener) {
        // A fresh requestJson keeps keys from an earlier post out of this one.
        requestJson = new JSONObject();
        database = DealershipApplication.getDatabase(appContext);
        dbHelper = DealershipApplication.getDbHelper(appContext);

        prefs = appContext.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
        // collision_id is read again here rather than taken from the field, so a value changed in
        // preferences since onCreateView is the one saved.
        collisionId = prefs.getInt("collision_id", 0);
        formBundle = new Bundle();
        formBundle.putInt("Id", collisionId);
        formBundle.putString("collision_other_drivername", driverNameField.getText().toString());
        formBundle.putString("collision_other_driverphone", driverPhoneField.getText().toString());
        formBundle.putString("collision_other_driverlic", driverLicenseField.getText().toString());
        formBundle.putString("collision_other_driver_plate_pic", platePicField.getText().toString());
        formBundle.putString("collision_other_driver_insurance_co", insuranceCompanyField.getText().toString());
        formBundle.putString("collision_other_driver_insurance_no_pic", insurancePolicyField.getText().toString());
        formBundle.putString("collision_image6", image1Path);
        formBundle.putString("collision_image7", image2Path);
        formBundle.putString("collision_image8", image3Path);

        cursor = dbHelper.getCollisionDetails(database, collisionId);
        if (cursor.moveToNext()) {
            //Collision details record is already available, update the fields with updated information
            //a record without a collision value is marked as "inserted"
            if (cursor.getString(cursor.getColumnIndex("collision_value")) == null) {
                formBundle.putString("collision_value", "inserted");
                }
            dbHelper.updateOtherDriver(database, formBundle, true);
        } else {
            //No collision detail record is found, insert a new record to table with collected information
            formBundle.putString("collision_value", "inserted");
            // A new record is always marked "inserted"; an existing one gets that mark only when
            // its collision_value is still null.
            dbHelper.insertOtherDriver(database, formBundle, true);
        }
        postOtherDriverInfo(responseListener);
    }

    /**
     * The image source dialog used by onClick; the chosen option is handled by
     * OtherDriverGalleryDialogListener.
     */
    public void pickImageSource() {
        String[] options = { "Gallery ", "Camera" };
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(appContext);
        alertDialog.setTitle("Select").setItems(options, new OtherDriverGalleryDialogListener(this));
        alertDialog.show();
    }

    /**
     * resultCode is read as a string and converted to an int, and only 0 counts as success. On
     * success the user_id already in preferences is kept; if none is stored, the userId from the
     * reply is saved instead. For example, a reply of resultCode "0" with a stored user id of null
     * stores the reply's userId. The success dialog is shown, the two flags are cleared, and
     * saveListener is notified. A JSONException is printed and leaves every flag unchanged.
     */
    public void handleSaveResponse(String serviceResponse) {
        try {
            responseJson = new JSONObject(serviceResponse);
            int returnCode = Integer.parseInt(responseJson.getString("resultCode"));
            switch (returnCode) {
                case 0:
                    // success
                    prefs = appContext.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
                    collisionId = prefs.getInt("collision_id", 0);
                    prefsEditor = prefs.edit();
                    userId = prefs.getString("user_id", null);
                    collisionId = prefs.getInt("collision_id", 0);
                    formBundle.putInt("Id", collisionId);
                    if (userId != null) {
                        prefsEditor.putString("user_id", userId);
                    } else {
                        prefsEditor.putString("user_id", responseJson.getString("userId"));
                    }
                    new MessageDialog(appContext, getResources().getString(R.string.saved_success));
                    prefsEditor.commit();
                    hasUnsavedChanges = false;
                    saveInFlight = false;
                    if (saveListener != null) {
                        saveListener.onSaved();
                    }
                    break;
                default:
                    // failure
                    prefsEditor.putString("user_id", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same folder and file naming as captureNewImage but starts the camera with request
     * code 100, whose result onActivityResult applies directly using the editing flags.
     */
    public void captureImageForSlot() {
        Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
        if (!file.exists()) {
            file.mkdir();
        }
        Calendar calendar = Calendar.getInstance();
        String formattedDate = calendar.get(Calendar.DAY_OF_MONTH) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR) + " " + calendar.get(Calendar.HOUR)
                + "-" + calendar.get(Calendar.MINUTE) + "-" + calendar.get(Calendar.SECOND);
        capturePath = String.format(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/%s.png", "Other_Driver_Info(" + formattedDate + ")");
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        startActivityForResult(imageIntent, 100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.colli_others_saveContinue:
                // Without a network connection, nothing is written locally or sent; the
                // no_internet dialog is shown instead.
                if (DealershipApplication.isNetworkAvailable(appContext)) {
                    DealershipApplication.trackEvent("button_click", getResources().getString(R.string.other_driver_screen_btn_clicked));
                    submitForm();
                } else {
                    new MessageDialog(appContext, getResources().getString(R.string.no_internet));
                }
                break;
            // Each slot case records the tapped view's id and makes its own editing flag the only
            // one set. With no path, the source dialog opens. With both a path and a bitmap, the
            // bitmap is decoded again from the path and previewed. With a path but no bitmap, for
            // example while its LoadImageTask is still running, the source dialog opens.
            case R.id.other_image1:
                selectedImageViewId = R.id.other_image1;
                editingImage1 = true;
                editingImage2 = false;
                editingImage3 = false;
                if (image1Path == null) {
                    pickImageSource();
                } else if (image1Path != null && image1Bitmap != null) {
                        image1Bitmap = loadBitmap(image1Path);
                        showImagePreview(image1Bitmap);
                } else if (image1Bitmap == null) {
                    pickImageSource();
                }
                break;
            case R.id.other_image2:
                selectedImageViewId = R.id.other_image2;
                editingImage1 = false;
                editingImage2 = true;
                editingImage3 = false;
                if (image2Path == null) {
                    pickImageSource();
                } else if (image2Path != null && image2Bitmap != null) {
                        image2Bitmap = loadBitmap(image2Path);
                        showImagePreview(image2Bitmap);
                } else if (image2Bitmap == null) {
                    pickImageSource();
                }
                break;
            case R.id.other_image3:
                selectedImageViewId = R.id.other_image3;
                editingImage1 = false;
                editingImage2 = false;
                editingImage3 = true;
                if (image3Path == null) {
                    pickImageSource();
                } else if (image3Path != null && image3Bitmap != null) {
                        image3Bitmap = loadBitmap(image3Path);
                        showImagePreview(image3Bitmap);
                } else if (image3Bitmap == null) {
                    pickImageSource();
                }
                break;
        }

    }

}
