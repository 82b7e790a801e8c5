/*
 * Collects the other driver's details and up to three pictures for the current collision, keeps
 * them in the local database and posts the text fields to a web service. onCreateView binds six
 * text fields and three picture slots, reads the user and collision ids from shared preferences,
 * and fills the form from the collision row through loadOtherDriverFromDb and loadImagesFromDb.
 * Tapping a slot opens either a Gallery/Camera choice dialog or a popup to replace the picture,
 * and onActivityResult or ShowPickedImageTask then stores the chosen path and bitmap in that
 * slot's fields. The save button runs saveAndSubmit, which writes the row and, when the phone has
 * at least five characters, sends JSON through WebServiceTask; a successful reply reaches
 * handleSaveResponse, which calls showPoliceTab. Most fields are static, so every instance of the
 * fragment shares one form state.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import app.BaseFragment;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.LoadingDialog;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the three picture views and the save button, and as the
 * WebServiceTask listener, so the server reply arrives in onResponse on this object.
 */
public class OtherDriverFragment extends BaseFragment implements
		OnClickListener, ResponseListener {

	/**
	 * Kept so showImagePopup can anchor its PopupWindow to the inflated layout; it is replaced on
	 * each onCreateView.
	 */
	private static View rootView = null;

	public static boolean initialized = true;
	/**
	 * Set by any edit through fieldWatcher and by every picture choice, and cleared by
	 * submitOtherDriverInfo and by a successful save reply.
	 */
	public static boolean hasChanges = false;
	public static boolean savedFlag = false;

	/**
	 * File path shown in each slot, saved as collision_image6, collision_image7 and
	 * collision_image8. A null value means the slot was never filled, which onClick treats as
	 * empty.
	 */
	private static String image2Path, image1Path, image3Path;
	private static EditText driverNameField, driverLicenseField,
			insuranceCompanyField, plateField;
	static EditText policyNumberField, driverPhoneField;
	private Button saveButton;

	static Context appContext;
	/**
	 * A non-null bitmap marks a slot as currently showing a picture, which makes onClick open the
	 * replace popup instead of the source dialog.
	 */
	private static Bitmap image1Bitmap, image2Bitmap, image3Bitmap;

	private static String savedDriverName, savedDriverPhone,
			savedDriverLicense, savedDriverPlate, savedInsuranceCompany,
			savedInsurancePolicyPic;

	private static String trackingScreenName;

	private static ImageView image2View, image3View, image1View;
	/**
	 * Hand-off between showPickedImage and ShowPickedImageTask; LoadImageTask also writes
	 * pendingPath from its background thread.
	 */
	private String pendingPath;
	private Bitmap pendingBitmap;
	/**
	 * Key of the collision row this form edits, read from the collision_id preference with 0 when
	 * absent and refreshed before each database read or save.
	 */
	private static int collisionId;
	private static SharedPreferences prefs;
	private static Editor prefsEditor;
	private static String userId;
	/**
	 * Target file for the camera, set just before the camera activity starts and read back in
	 * onActivityResult for request codes 100 and 300.
	 */
	private static String pendingPhotoPath;
	private static Bundle saveBundle;
	private static String vehicleId;
	/**
	 * saveAndSubmit replaces requestJson with a new object before each submit, so no keys from an
	 * earlier request remain.
	 */
	private static JSONObject requestJson, responseJson;
	/**
	 * View id of the last tapped slot. Results for request codes 200 and 300 are routed by this
	 * id, while codes 0 and 100 are routed by the pickingImage flags.
	 */
	private int selectedImageId;
	private int pendingSlot = 0;
	/**
	 * Created with the activity context and installed as the process-wide default handler in
	 * onCreateView.
	 */
	private CrashHandler exceptionHandler;
	private static DealerDatabaseHelper dbHelper;
	private static SQLiteDatabase database;
	private static Cursor collisionCursor;
	private static ResultListener saveCallback;
	private static int submitState;
	private TextView image1Label, image2Label, image3Label;

	/**
	 * Three entries, where the index is the slot number: 0 for other_image1, 1 for other_image2
	 * and 2 for other_image3.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Holds this fragment, so submitOtherDriverInfo sends the reply back to onResponse.
	 */
	private WebServiceTask.ResponseListener submitListener;

	/**
	 * Callback used after a successful save to move the user on to the police tab.
	 */
	public interface ResultListener {
		void showPoliceTab();
	}

	/**
	 * Leaves saveCallback untouched; because that field is static, a listener given to an earlier
	 * instance is still used.
	 */
	public OtherDriverFragment() {

	}

	/**
	 * The activity argument is not stored; only the listener is kept, in a static field shared by
	 * all instances.
	 */
	public OtherDriverFragment(Activity activity, ResultListener listener) {
		saveCallback = listener;
	}

	/**
	 * Shows the picture centred over rootView in a focusable popup with replace and close buttons.
	 * Replace dismisses the popup and reopens the photo source dialog for the slot chosen in
	 * onClick; close only dismisses. Any exception while inflating or showing is printed and the
	 * popup is not shown.
	 */
	private void showImagePopup(Bitmap image) {
		try {

			LayoutInflater inflater = (LayoutInflater) appContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popUpView = inflater.inflate(R.layout.replaceimage, null);

			final PopupWindow popUpWindow = new PopupWindow(popUpView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// rootView supplies the window for the popup, so it has to be attached when this runs.
			popUpWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

			Button closeButton = (Button) popUpView
					.findViewById(R.id.closebutton);
			ImageView replaceImage = (ImageView) popUpView
					.findViewById(R.id.replace_image);
			replaceImage.setImageBitmap(image);
			Button replaceButton = (Button) popUpView
					.findViewById(R.id.replacebutton);

			replaceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popUpWindow != null) {
						popUpWindow.dismiss();
					}
					showPhotoSourceDialog();
				}
			});
			closeButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (popUpWindow != null) {
						popUpWindow.dismiss();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for a null or empty path. A path whose text starts with content is decoded as a
	 * URI, and any other path is decoded as a file with decodeSampledBitmap(file, 10, 0), unless
	 * it names a directory, in which case null is returned.
	 */
	private Bitmap loadBitmapFromPath(String path) {
		Bitmap bitmap = null;
		if (path == null) {
			return null;
		}
		// For a plain path such as /storage/pic.png the parsed URI text equals the path, so it
		// fails the content test and takes the file branch.
		Uri uri = Uri.parse(path);
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (uri.toString().startsWith("content")) {
				bitmap = DealershipApplication.decodeBitmapFromUri(file, uri,
						appContext);
			} else {
				if (!file.isDirectory()) {
					bitmap = DealershipApplication.decodeSampledBitmap(file,
							10, 0);
				}
			}
		}
		return bitmap;
	}

	// loading existing images to the slot
	private void loadImagesFromDb() {

		// Reads collision_image6 to collision_image8 from the row of collisionId, and nothing is
		// loaded when no row exists. imagePaths must already hold one entry per slot.
		collisionCursor = dbHelper.getCollision(database,
				collisionId);
		// Only the first row returned for collisionId is used.
		if (collisionCursor.moveToNext()) {

			image1Path = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_image6"));
			image2Path = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_image7"));
			image3Path = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_image8"));
			// An empty database column falls back to the path kept in DealershipApplication, which
			// this fragment only sets after a camera capture (request 100 or the
			// ShowPickedImageTask hand-off). For example, a null collision_image6 with a stored
			// path /x/a.png puts /x/a.png in image1Path and in position 0.
			if ((image1Path == null) || (TextUtils.isEmpty(image1Path))) {
				if (DealershipApplication
						.getOtherImage1Path() != null && !TextUtils.isEmpty( DealershipApplication
								.getOtherImage1Path())) {
					image1Path = DealershipApplication
							.getOtherImage1Path();
					imagePaths
							.set(0, DealershipApplication
									.getOtherImage1Path());
				}
			} else {
				imagePaths.set(0, image1Path);
			}
			if ((image2Path == null) || (TextUtils.isEmpty(image2Path))) {
				if (DealershipApplication.getOtherImage2Path()!= null&& !TextUtils.isEmpty(DealershipApplication.getOtherImage2Path())) {
					image2Path = DealershipApplication
							.getOtherImage2Path();
					imagePaths
							.set(1, DealershipApplication
									.getOtherImage2Path());
				}
			} else {
				imagePaths.set(1, image2Path);
			}
			// The third slot follows the same rule.
			if (!TextUtils.isEmpty(image3Path)) {
				imagePaths.set(2, image3Path);
			} else if (DealershipApplication.getOtherImage3Path() != null && !TextUtils.isEmpty( DealershipApplication
							.getOtherImage3Path())) {
				image3Path = DealershipApplication
						.getOtherImage3Path();
				imagePaths
						.set(2, DealershipApplication
								.getOtherImage3Path());
			}
			// The list position becomes the slot number passed to LoadImageTask. Position 0 holds
			// the first picture, 1 the second and 2 the third; a slot with no picture is skipped.
			for (int i = 0; i < imagePaths.size(); i++) {
				if (!TextUtils.isEmpty(imagePaths.get(i))) {
					loadImageAsync(imagePaths.get(i), i);
				}
			}
		}
	}

	/**
	 * Fills the six text fields from the collision row and leaves them unchanged when no row
	 * exists. In onCreateView this runs before fieldWatcher is attached, so that first load does
	 * not set hasChanges.
	 */
	private void loadOtherDriverFromDb() {
		collisionCursor = dbHelper.getCollision(database,
				collisionId);
		if (collisionCursor.moveToNext()) {
			driverNameField
					.setText(collisionCursor.getString(collisionCursor
							.getColumnIndex("collision_other_drivername")));
			driverPhoneField.setText(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driverphone")));
			driverLicenseField
					.setText(collisionCursor.getString(collisionCursor
							.getColumnIndex("collision_other_driverlic")));
			plateField.setText(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driver_plate_pic")));
			insuranceCompanyField.setText(collisionCursor
					.getString(collisionCursor
							.getColumnIndex("collision_other_driver_insurance_co")));
			policyNumberField.setText(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driver_insurance_no_pic")));
			// Snapshot of the values just loaded, written here and in resetFormFromDb.
			savedDriverName = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_drivername"));
			savedDriverPhone = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driverphone"));
			savedDriverLicense = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driver_plate_pic"));
			savedDriverPlate = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driver_plate_pic"));
			savedInsuranceCompany = collisionCursor
					.getString(collisionCursor
							.getColumnIndex("collision_other_driver_insurance_co"));
			savedInsurancePolicyPic = collisionCursor
					.getString(collisionCursor
							.getColumnIndex("collision_other_driver_insurance_no_pic"));

		}

	}

	/**
	 * hasChanges is cleared before saveAndSubmit runs, whether or not the request then reaches the
	 * server.
	 */
	private void submitOtherDriverInfo() {
		hasChanges = false;
		saveAndSubmit(submitListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// collisionId is read again on every resume, so the reload below and later saves use the
		// collision currently stored in preferences.
		prefs = appContext.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		collisionId = prefs.getInt("collision_id", 0);
		// The flag is keyed by the screen title string; when set it is cleared first, so the
		// reload from the database happens once per time it is raised.
		if (DealershipApplication.getBooleanFlag(getResources()
				.getString(R.string.other_driver_info_title))) {
			DealershipApplication.storeBooleanPreference(getResources()
					.getString(R.string.other_driver_info_title),false);
			loadOtherDriverFromDb();
		}
		// From here on, typing in any of the six fields sets hasChanges through fieldWatcher.
		driverNameField.addTextChangedListener(fieldWatcher);
		driverPhoneField.addTextChangedListener(fieldWatcher);
		driverLicenseField.addTextChangedListener(fieldWatcher);
		plateField.addTextChangedListener(fieldWatcher);
		insuranceCompanyField.addTextChangedListener(fieldWatcher);
		policyNumberField.addTextChangedListener(fieldWatcher);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the tracking dimension that onCreateView sets to this screen's name.
		DealershipApplication.clearCustomDimension();
	}

	/**
	 * Builds the same two-item dialog as showPhotoSourceDialog, but hands the choice to
	 * PhotoChoiceDialogListener.
	 */
	public void showImageSourceDialog() {
		String items[] = { "Gallery ", "Camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle("Select").setItems(items, new PhotoChoiceDialogListener(this));
		builder.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Order matters below: appContext must be set before the crash handler, preferences and
		// database are used, and the views, labels and imagePaths must all exist before the two
		// loaders run, since LoadImageTask writes into them.
		rootView = inflater.inflate(R.layout.other_driverinfo, container, false);
		// Locks the host activity to portrait while this screen is built.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		trackingScreenName = getResources().getString(
				R.string.other_driver_screen_clicked);
		DealershipApplication
				.setCustomDimension(trackingScreenName);
		appContext = getActivity();
		submitListener = this;
		initialized = true;
		// Three null entries, one per slot, so loadImagesFromDb can set positions 0 to 2 without
		// adding.
		imagePaths = new ArrayList<String>(Arrays.asList(new String[3]));
		exceptionHandler = new CrashHandler(appContext);
		// This replaces the default uncaught exception handler for every thread in the process,
		// each time the view is created.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		// Clearing the bitmaps makes onClick treat all slots as empty until a picture is loaded
		// into them.
		image1Bitmap = null;
		image2Bitmap = null;
		image3Bitmap = null;

		driverNameField = (EditText) rootView
				.findViewById(R.id.colli_1_drivername);
		driverPhoneField = (EditText) rootView
				.findViewById(R.id.colli_1_phno);
		driverPhoneField.setOnTouchListener(new TouchFocusListener(this));
		driverPhoneField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		driverLicenseField = (EditText) rootView
				.findViewById(R.id.colli_1_driverLic);
		plateField = (EditText) rootView
				.findViewById(R.id.colli_1_Licplate);
		insuranceCompanyField = (EditText) rootView
				.findViewById(R.id.colli_1_insuranceComp);
		policyNumberField = (EditText) rootView
				.findViewById(R.id.colli_1_policy);

		// Names and company are capitalised per word; licence, plate and policy numbers in
		// capitals.
		driverNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		driverLicenseField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		plateField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		policyNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		insuranceCompanyField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		// The policy field is the last input, so its editor action only hides the keyboard;
		// returning true marks the action as handled.
		policyNumberField.setOnEditorActionListener(new OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)v.getContext()
			    .getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isAcceptingText()){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
		        return true;
		    }
		});
		image1View = (ImageView) rootView
				.findViewById(R.id.other_image1);
		image2View = (ImageView) rootView
				.findViewById(R.id.other_image2);
		image3View = (ImageView) rootView
				.findViewById(R.id.other_image3);

		requestJson = new JSONObject();
		database = DealershipApplication.getDatabase(appContext);
		dbHelper = DealershipApplication.getDbHelper(appContext);
		prefs = appContext.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// userId is null when the user_id key has never been stored.
		userId = prefs.getString("user_id", null);
		vehicleId = prefs.getString("collision_vehicle", "");
		collisionId = prefs.getInt("collision_id", 0);
		// Writes the id straight back, so a missing key becomes a stored 0.
		prefsEditor.putInt("collision_id", collisionId);
		prefsEditor.commit();
		// Stores the vehicle under collision_address; with no collision_vehicle stored, "" + ""
		// stores an empty string.
		prefsEditor.putString("collision_address", "" + vehicleId);
		prefsEditor.commit();
		image1Label = (TextView) rootView
				.findViewById(R.id.first_picture_text);
		image2Label = (TextView) rootView
				.findViewById(R.id.second_picture_text);
		image3Label = (TextView) rootView
				.findViewById(R.id.third_picture_text);
		// Text fields load first, then pictures; each non-empty slot path starts its own
		// LoadImageTask.
		loadOtherDriverFromDb();
		loadImagesFromDb();
		saveButton = (Button) rootView
				.findViewById(R.id.colli_others_saveContinue);
		// All three slots and the save button share onClick, which branches on the view id.
		image1View.setOnClickListener(this);
		image2View.setOnClickListener(this);
		image3View.setOnClickListener(this);

		saveButton.setOnClickListener(this);
		return rootView;
	}
	/**
	 * Looks up the MediaStore DATA column for the picked URI and returns the value in its first
	 * row, or null when the query gives no cursor.
	 */
	public String getPathFromUri(Uri uri) {
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = getActivity().managedQuery(uri, proj, null, null,
	            null);
	    if (cursor == null)
	        return null;
	    int column_index = cursor
	            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}
	/**
	 * Handles four request codes. Codes 0 and 200 are gallery results carrying a URI in data; 100
	 * and 300 are camera results read from pendingPhotoPath. Codes 0 and 100 pick the slot from
	 * the pickingImage flags, 200 and 300 from selectedImageId, and only 300 also requires
	 * RESULT_OK. Only the camera paths are copied into DealershipApplication, so those are the
	 * only ones loadImagesFromDb can fall back to.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap image = null;
		if (requestCode == 0) {
			if (data != null) {
				String path = getPathFromUri(data.getData());
				if (path != null) {
					try {
						Uri uri = Uri.parse(path);
						File pickedFile = new File(path);
						// The path is stored even if decoding fails, in which case the slot shows
						// a null bitmap.
						path = pickedFile.getAbsolutePath();
						if (uri.toString().startsWith("content")) {
							image = DealershipApplication.decodeBitmapFromUri(pickedFile,
									uri, OtherDriverFragment.appContext);
						} else {
							image = DealershipApplication.decodeSampledBitmap(pickedFile,
									10, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With no flag set, the result is dropped before hasChanges is touched.
					if (pickingImage1) {
						image1Path = path;
						image1View.setScaleType(ScaleType.FIT_XY);
						image1View.setImageBitmap(image);
						image1Label.setText(getResources().getString(
								R.string.edit_picture));
						image1Bitmap = image;
					} else if (pickingImage2) {
						image2Path = path;
						image2View.setScaleType(ScaleType.FIT_XY);
						image2View.setImageBitmap(image);

						image2Label.setText(getResources().getString(
								R.string.edit_picture));
						image2Bitmap = image;
					} else if (pickingImage3) {
						image3Path = path;
						image3View.setScaleType(ScaleType.FIT_XY);
						image3View.setImageBitmap(image);
						image3Label.setText(getResources().getString(
								R.string.edit_picture));
						image3Bitmap = image;
					} else {
						return;
					}
					hasChanges = true;
				} else {
					// A URI that gives no file path leaves the slots unchanged and only shows the
					// error message.
					new MessageDialog(appContext,
							appContext.getResources().getString(
									R.string.error_image));
				}
			}
		} else if (requestCode == 100) {
			// path stays null if building the file fails; the slot is only changed when a bitmap
			// was decoded.
			String path = null;
			try {
				Uri uri = Uri.parse(pendingPhotoPath);
				File pickedFile = new File(pendingPhotoPath);
				path = pickedFile.getAbsolutePath();
				if (uri.toString().startsWith("content")) {
					image = DealershipApplication.decodeBitmapFromUri(pickedFile,
							uri, OtherDriverFragment.appContext);
				} else {
					image = DealershipApplication.decodeSampledBitmap(pickedFile,
							10, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (image != null) {
				if (pickingImage1) {
					hasChanges = true;
					image1Path = path;
					image1View.setScaleType(ScaleType.FIT_XY);
					image1View.setImageBitmap(image);
					image1Label.setText(getResources().getString(R.string.edit_picture));
					image1Bitmap = image;
					// Kept at application level so loadImagesFromDb can restore this picture when
					// the database column is still empty.
					DealershipApplication.setOtherImage1Path(image1Path);
				} else if (pickingImage2) {
					hasChanges = true;
					image2Path = path;
					image2View.setScaleType(ScaleType.FIT_XY);
					image2View.setImageBitmap(image);
					image2Label.setText(getResources().getString(R.string.edit_picture));
					image2Bitmap = image;
					DealershipApplication.setOtherImage2Path(image2Path);
				} else if (pickingImage3) {
					hasChanges = true;
					image3Path = path;
					image3View.setScaleType(ScaleType.FIT_XY);
					image3View.setImageBitmap(image);
					image3Label.setText(getResources().getString(R.string.edit_picture));
					image3Bitmap = image;
					DealershipApplication.setOtherImage3Path(image3Path);
				}
			}
		} else if (requestCode == 200) {
			// Same decode as code 0, but the slot is chosen by selectedImageId and its scale type
			// is left as it was.
			if (data != null) {
				try {
					Uri attachmentUri = data.getData();
					String path = getPathFromUri(attachmentUri);
					if (path != null) {
						Uri uri = Uri.parse(path);
						File pickedFile = new File(path);
						String imagePath = pickedFile.getAbsolutePath();
						if (uri.toString().startsWith("content")) {
							image = DealershipApplication.decodeBitmapFromUri(pickedFile,
									uri, OtherDriverFragment.appContext);
						} else {
							image = DealershipApplication.decodeSampledBitmap(pickedFile,
									10, 0);
						}
						if (attachmentUri != null) {
							hasChanges = true;
							switch (selectedImageId) {
							case R.id.other_image1:
								image1Path = imagePath;
								image1View.setImageBitmap(image);
								image1Label.setText(getResources().getString(
										R.string.edit_picture));
								image1Bitmap = image;
								break;
							case R.id.other_image2:
								image2Path = imagePath;
								image2View.setImageBitmap(image);
								image2Label.setText(getResources().getString(
										R.string.edit_picture));
								image2Bitmap = image;
								break;
							case R.id.other_image3:
								image3Path = imagePath;
								image3View.setImageBitmap(image);
								image3Label.setText(getResources().getString(
										R.string.edit_picture));
								image3Bitmap = image;
								break;
							default:
								break;
							}
						}
					} else {
						new MessageDialog(appContext,
								appContext.getResources().getString(
										R.string.error_image));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
			Uri attachmentUri = Uri.parse(pendingPhotoPath);
			File pickedFile = new File(pendingPhotoPath);
			if (attachmentUri.toString().startsWith("content")) {
				image = DealershipApplication.decodeBitmapFromUri(pickedFile,
						attachmentUri, OtherDriverFragment.appContext);
			} else {
				image = DealershipApplication.decodeSampledBitmap(pickedFile, 10, 0);
			}
			showPickedImage(image, pickedFile.getAbsolutePath());

		}

	}
	/**
	 * Stores the picture in fields rather than passing it to the task, so a second call before the
	 * task finishes overwrites what the first will show.
	 */
	public void showPickedImage(Bitmap image, String attachmentPath) {
		pendingBitmap = image;
		pendingPath = attachmentPath;
		new ShowPickedImageTask().execute();
	}

	/**
	 * Does no work in the background: doInBackground returns pendingBitmap and onPostExecute
	 * ignores its argument, reading pendingBitmap again on the main thread. The slot is chosen by
	 * selectedImageId at that moment, and the path is copied into DealershipApplication as for
	 * code 100.
	 */
	public class ShowPickedImageTask extends
			AsyncTask<Bitmap, Bitmap, Bitmap> {

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return pendingBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			image = pendingBitmap;
			switch (selectedImageId) {
			case R.id.other_image1:
				hasChanges = true;
				image1Path = pendingPath;
				image1View.setImageBitmap(image);
				image1Label.setText(getResources().getString(R.string.edit_picture));
				image1View.setScaleType(ScaleType.FIT_XY);
				image1Bitmap = image;
				DealershipApplication.setOtherImage1Path(image1Path);
				break;
			case R.id.other_image2:
				hasChanges = true;
				image2Path = pendingPath;
				image2View.setImageBitmap(image);

				image2View.setScaleType(ScaleType.FIT_XY);
				image2Bitmap = image;

				image2Label.setText(getResources().getString(R.string.edit_picture));
				DealershipApplication.setOtherImage2Path(image2Path);
				break;
			case R.id.other_image3:
				hasChanges = true;
				image3Path = pendingPath;
				DealershipApplication.setOtherImage3Path(image3Path);
				image3View.setImageBitmap(image);
				image3Label.setText(getResources().getString(R.string.edit_picture));
				image3View.setScaleType(ScaleType.FIT_XY);
				image3Bitmap = image;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the request from the current field text and the static ids and runs it on a
	 * WebServiceTask; the reply goes to listener. The plate text is sent as
	 * CollisionOtherDriverLicPic and the policy text as CollisionOtherDriverInsuranceNoPic, while
	 * the Plate, PlatePic and InsuranceNo keys are sent empty and CollisionNo and
	 * PersonalProfileCollisionNo are fixed at "2" and "1".
	 */
	public void submitToServer(WebServiceTask.ResponseListener listener) {
		try {
			requestJson.put("userId", userId);
			requestJson.put("CollisionID", collisionId);
			requestJson.put("webservice", "submitOtherDriverInfo");
			requestJson.put("CollisionOtherDriverInsuranceCo",
					insuranceCompanyField.getText().toString());
			requestJson.put("CollisionOtherDriverName", driverNameField
					.getText().toString());
			requestJson.put("CollisionOtherDriverLicPic", plateField.getText()
					.toString());
			requestJson.put("CollisionOtherDriverLic", driverLicenseField
					.getText().toString());
			requestJson.put("CollisionOtherDriverPhone", driverPhoneField
					.getText().toString());
			requestJson.put("CollisionNo", "2");
			requestJson.put("PersonalProfileUserId", userId);
			requestJson.put("PersonalProfileCollisionNo", "1");
			requestJson.put("CollisionOtherDriverPlate", "");
			requestJson.put("CollisionOtherDriverPlatePic", "");
			requestJson.put("CollisionOtherDriverInsuranceNoPic",
					policyNumberField.getText().toString());
			requestJson.put("CollisionOtherDriverInsuranceNo", "");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set to 1 just before the request starts.
		submitState = 1;
		new WebServiceTask(appContext, listener)
				.execute(requestJson.toString());
	}

	@Override
	public void onResponse(String response) {
		// The raw response text is passed on unchanged.
		handleSaveResponse(response);
	}

	/**
	 * The slot number travels as a string because the task takes String parameters; for example
	 * slot 2 is sent as "2" and parsed back with Integer.parseInt.
	 */
	public void loadImageAsync(String filePath, int index) {
		try {
			new LoadImageTask().execute(filePath, "" + index);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			new MessageDialog(appContext, getResources().getString(
					R.string.out_of_memory));
		}
	}

	/**
	 * Starts the camera with request code 300, writing the photo to a new file in a folder named
	 * after the app on external storage.
	 */
	public void captureAttachmentPhoto() {
		Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name));
		if (!file.exists()) {
			// mkdir creates only the last folder level, which sits directly under the external
			// storage root.
			file.mkdir();
		}
		Calendar calendar = Calendar.getInstance();
		// Day, month, year, then hour, minute and second, with no zero padding; the month gets 1
		// added because Calendar.MONTH counts from 0, and HOUR is on the 12-hour clock.
		String imagePrefix = calendar.get(Calendar.DATE) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR)
				+ " " + calendar.get(Calendar.HOUR) + "-" + calendar.get(Calendar.MINUTE)
				+ "-" + calendar.get(Calendar.SECOND);
		pendingPhotoPath = String
				.format(Environment.getExternalStorageDirectory() + "/"
						+ getResources().getString(R.string.app_name)
						+ "/%s.png", "Other_Driver_Info(" + imagePrefix + ")");
		// The camera writes its full image to this file, which onActivityResult later reads back
		// through pendingPhotoPath.
		camera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(pendingPhotoPath)));
		startActivityForResult(camera, 300);
	}

	/**
	 * Rereads the database, helper and collisionId, copies all fields and paths into saveBundle,
	 * and updates the collision row when it exists or inserts it otherwise. The local write always
	 * happens; only the server submit depends on the phone length, so a phone of "1234" (four
	 * characters) is saved locally, the message is shown and no request is sent.
	 */
	public void saveAndSubmit(WebServiceTask.ResponseListener listener) {
		requestJson = new JSONObject();
		database = DealershipApplication.getDatabase(appContext);
		dbHelper = DealershipApplication.getDbHelper(appContext);
		prefs = appContext.getSharedPreferences("com.ourisamnchevy",
				Context.MODE_PRIVATE);
		collisionId = prefs.getInt("collision_id", 0);
		saveBundle = new Bundle();
		saveBundle.putInt("Id", collisionId);
		saveBundle.putString("collision_other_drivername", driverNameField
				.getText().toString());
		saveBundle.putString("collision_other_driverphone", driverPhoneField
				.getText().toString());
		saveBundle.putString("collision_other_driverlic", driverLicenseField
				.getText().toString());
		saveBundle.putString("collision_other_driver_plate_pic", plateField
				.getText().toString());
		saveBundle.putString("collision_other_driver_insurance_co",
				insuranceCompanyField.getText().toString());
		saveBundle.putString("collision_other_driver_insurance_no_pic",
				policyNumberField.getText().toString());
		saveBundle.putString("collision_image6", image1Path);
		saveBundle.putString("collision_image7", image2Path);
		saveBundle.putString("collision_image8", image3Path);

			collisionCursor = dbHelper.getCollision(database,
					collisionId);
			if (collisionCursor.moveToNext()) {
				// A row whose collision_value is still null is marked inserted; an existing value
				// is left out of the bundle.
				if (collisionCursor.getString(collisionCursor
						.getColumnIndex("collision_value")) == null) {
					saveBundle.putString("collision_value", "inserted");
				}
				dbHelper
						.updateOtherDriver(database, saveBundle, true);

			} else {
				saveBundle.putString("collision_value", "inserted");
				dbHelper
						.insertOtherDriver(database, saveBundle, true);
			}
			// At least five characters are needed in the phone field before anything is sent.
			if (driverPhoneField.getText().toString().length() >= 5) {
				submitToServer(listener);
			} else {
				new MessageDialog(getActivity(), getResources()
						.getString(R.string.min_phone_no));
			}
	}

	/**
	 * Two-item source dialog used by onClick and by the replace button of the popup; the choice is
	 * handled by ImageChoiceDialogListener.
	 */
	public void showPhotoSourceDialog() {
		String items[] = { "Gallery ", "Camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
		builder.setTitle("Select")
				.setItems(items, new ImageChoiceDialogListener(this));
		builder.show();
	}

	/**
	 * The resultCode value is read as a string and parsed, so "0" counts as success.
	 */
	public void handleSaveResponse(String result) {
		try {
			responseJson = new JSONObject(result);
			// A non-zero resultCode skips every step below, so savedFlag is not reset and
			// showPoliceTab is not called. A reply that is not valid JSON or has no resultCode ends in
			// the catch with the same outcome.
			if (Integer.parseInt(responseJson.getString("resultCode")) != 0) {
				prefsEditor.putString("user_id", null);
			} else {
				// Preferences are reread so the stored user id wins; the id from the reply is only
				// used when none is stored.
				prefs = appContext.getSharedPreferences("com.ourisamnchevy",
						Context.MODE_PRIVATE);
				collisionId = prefs.getInt("collision_id", 0);
				prefsEditor = prefs.edit();
				userId = prefs.getString("user_id", null);
				collisionId = prefs.getInt("collision_id", 0);
				saveBundle.putInt("Id", collisionId);
				if (userId != null) {
					prefsEditor.putString("user_id", userId);
				} else {
					prefsEditor.putString("user_id",
							responseJson.getString("userId"));
				}
				new MessageDialog(appContext, getResources().getString(
						R.string.saved_success));
				// All preference edits made above are written in this one commit.
				prefsEditor.commit();
				hasChanges = false;
				savedFlag = false;
				// saveCallback is static and set only by the two-argument constructor, so every
				// instance calls the listener given last; with none given, the host activity.
				(saveCallback != null ? saveCallback : (ResultListener) getActivity()).showPoliceTab();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reloads the whole form from the collision row. It first blanks the three slots to the
	 * car_img background, then sets the text fields and reloads pictures from the database columns
	 * only, without the DealershipApplication fallback. With no row, every field and path is
	 * cleared instead.
	 */
	public void resetFormFromDb() {
		prefs = OtherDriverFragment.appContext.getSharedPreferences(
				"com.ourisamnchevy", Context.MODE_PRIVATE);
		collisionId = prefs.getInt("collision_id", 0);
		collisionCursor = dbHelper.getCollision(
				database, collisionId);
		image1Bitmap=null;
		image2Bitmap=null;
		image3Bitmap=null;
		if (collisionCursor.moveToNext()) {
			image1Path = "";
			image2Path = "";
			image3Path = "";
			image1View.setImageDrawable(null);
			image2View.setImageDrawable(null);
			image3View.setImageDrawable(null);
			image1View.setBackgroundResource(R.drawable.car_img);
			image2View.setBackgroundResource(R.drawable.car_img);
			image3View.setBackgroundResource(R.drawable.car_img);
			if (TextUtils.isEmpty(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_drivername")))) {
				driverNameField.setText("");
			} else {
				driverNameField.setText(collisionCursor
						.getString(collisionCursor
								.getColumnIndex("collision_other_drivername")));
			}
			driverPhoneField.setText(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driverphone")));
			driverLicenseField.setText(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driverlic")));
			plateField.setText(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driver_plate_pic")));
			insuranceCompanyField.setText(collisionCursor
					.getString(collisionCursor
							.getColumnIndex("collision_other_driver_insurance_co")));
			policyNumberField.setText(collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driver_insurance_no_pic")));
			savedDriverName = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_drivername"));
			savedDriverPhone = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driverphone"));
			savedDriverLicense = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driverlic"));
			savedDriverPlate = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_other_driver_plate_pic"));
			savedInsuranceCompany = collisionCursor
					.getString(collisionCursor
							.getColumnIndex("collision_other_driver_insurance_co"));
			savedInsurancePolicyPic = collisionCursor
					.getString(collisionCursor
							.getColumnIndex("collision_other_driver_insurance_no_pic"));
			image1Path = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_image6"));
			image2Path = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_image7"));
			image3Path = collisionCursor.getString(collisionCursor
					.getColumnIndex("collision_image8"));

			// A fresh list replaces imagePaths, keeping the index as the slot number.
			ArrayList<String> otherImagePaths = new ArrayList<String>();
			otherImagePaths.add(0, image1Path);
			otherImagePaths.add(1, image2Path);
			otherImagePaths.add(2, image3Path);
			imagePaths = otherImagePaths;
			for (int i = 0; i < imagePaths.size(); i++) {
				if (!TextUtils.isEmpty(imagePaths.get(i))) {
					loadImageAsync(imagePaths.get(i), i);
				}
			}

		} else {
			image1Bitmap=null;
			image2Bitmap=null;
			image3Bitmap=null;

			image1Path = "";
			image2Path = "";
			image3Path = "";
			driverNameField.setText("");
			driverLicenseField.setText("");
			driverPhoneField.setText("");
			plateField.setText("");
			insuranceCompanyField.setText("");
			driverNameField.setText("");
			policyNumberField.setText("");
			// The views are looked up again in the activity's view hierarchy rather than in
			// rootView.
			image1View = (ImageView) ((Activity) OtherDriverFragment.appContext)
					.findViewById(R.id.other_image1);
			image2View = (ImageView) ((Activity) OtherDriverFragment.appContext)
					.findViewById(R.id.other_image2);
			image3View = (ImageView) ((Activity) OtherDriverFragment.appContext)
					.findViewById(R.id.other_image3);
			image1View.setImageDrawable(null);
			image2View.setImageDrawable(null);
			image3View.setImageDrawable(null);
			image1View.setBackgroundResource(R.drawable.car_img);
			image2View.setBackgroundResource(R.drawable.car_img);
			image3View.setBackgroundResource(R.drawable.car_img);
		}
	}

	
	/**
	 * Same capture as captureAttachmentPhoto but with request code 100, so the result is routed by
	 * the pickingImage flags.
	 */
	public void captureImagePhoto() {
		Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name));
		if (!file.exists()) {
			file.mkdir();
		}
		Calendar calendar = Calendar.getInstance();
		String imagePrefix = calendar.get(Calendar.DATE) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR)
				+ " " + calendar.get(Calendar.HOUR) + "-" + calendar.get(Calendar.MINUTE)
				+ "-" + calendar.get(Calendar.SECOND);
		pendingPhotoPath = String
				.format(Environment.getExternalStorageDirectory() + "/"
						+ getResources().getString(R.string.app_name)
						+ "/%s.png", "Other_Driver_Info(" + imagePrefix + ")");
		camera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(pendingPhotoPath)));
		startActivityForResult(camera, 100);
	}

	/**
	 * Records the tapped slot both as selectedImageId and as the pickingImage flags, so whichever
	 * routing onActivityResult uses finds the same slot.
	 */
	@Override
	public void onClick(View v) {
		Bitmap image;
		switch (v.getId()) {
		case R.id.other_image1:
			selectedImageId = R.id.other_image1;
			pickingImage1 = true;
			pickingImage2 = false;
			pickingImage3 = false;
			// a slot that already shows a picture offers to replace it,
			// otherwise the photo source dialog opens
			if (image1Path == null) {
				showPhotoSourceDialog();
			} else if (image1Bitmap != null) {
				// The bitmap is decoded again from disk for the popup; if that returns null, the
				// slot's bitmap becomes null and the next tap opens the source dialog.
				image1Bitmap = loadBitmapFromPath(image1Path);
				image = image1Bitmap;
				showImagePopup(image);
			} else {
				showPhotoSourceDialog();
			}
			break;
		case R.id.other_image2:
			selectedImageId = R.id.other_image2;
			pickingImage1 = false;
			pickingImage2 = true;
			pickingImage3 = false;
			if (image2Path == null) {
				showPhotoSourceDialog();
			} else if (image2Bitmap != null) {
				image2Bitmap = loadBitmapFromPath(image2Path);
				image = image2Bitmap;
				showImagePopup(image);
			} else {
				showPhotoSourceDialog();
			}
			break;
		case R.id.other_image3:
			selectedImageId = R.id.other_image3;
			pickingImage1 = false;
			pickingImage2 = false;
			pickingImage3 = true;
			if (image3Path == null) {
				showPhotoSourceDialog();
			} else if (image3Bitmap != null) {
				image3Bitmap = loadBitmapFromPath(image3Path);
				image = image3Bitmap;
				showImagePopup(image);
			} else {
				showPhotoSourceDialog();
			}
			break;
		case R.id.colli_others_saveContinue:
			// Without a network nothing is saved, not even locally, because saveAndSubmit is only
			// reached through this branch.
			if (DealershipApplication.isNetworkAvailable(appContext)) {
				DealershipApplication
						.trackEvent("Other Driver Information Save Button Clicked",
								getResources().getString(
										R.string.other_driver_screen_btn_clicked));
				submitOtherDriverInfo();
			} else {
				new MessageDialog(appContext,
						getResources().getString(R.string.no_internet));
			}
			break;
		default:
			break;
		}
	}
	/**
	 * After any slot tap exactly one flag is true; all start false, so a code 0 or 100 result
	 * before any tap changes no slot.
	 */
	private static boolean pickingImage1 = false;
	private static boolean pickingImage2 = false;
	private static boolean pickingImage3 = false;

	/**
	 * Decodes one stored picture off the main thread while a LoadingDialog is shown, then puts it
	 * in the slot named by its second parameter. Content URIs use decodeBitmapFromUri and files
	 * use decodeSampledBitmap with 16 rather than the 10 used elsewhere.
	 */
	private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
		private LoadingDialog loadingDialog;
		String path;
		Uri uri ;
		int slot;

		@Override
		protected Bitmap doInBackground(String... params) {
			path = params[0];
			uri = Uri.parse(path);
			slot = Integer.parseInt(params[1]);
			File file = new File(path);
			pendingPath = file.getAbsolutePath();
			if (uri.toString().startsWith("content")) {
				return DealershipApplication.decodeBitmapFromUri(file, uri,
						appContext);
			} else {
				return DealershipApplication.decodeSampledBitmap(file, 16,
						0);
			}
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			super.onPostExecute(image);
			// Both branches apply the same slot update and dismiss the dialog, so the outcome does
			// not depend on whether the path contains sdcard.
			if(path.contains("sdcard")){
				// A slot outside 0 to 2 updates nothing, but the dialog is still dismissed.
				if (slot == 0) {
					image1Bitmap = image;
					image1View.setScaleType(ScaleType.FIT_XY);
					image1View.setImageBitmap(image);
					image1Label.setText(getResources().getString(R.string.edit_picture));
					image1Path = path;
				} else if (slot == 1) {
					image2Bitmap = image;
					image2View.setScaleType(ScaleType.FIT_XY);
					image2Label.setText(getResources().getString(R.string.edit_picture));
					image2View.setImageBitmap(image);
					image2Path = path;
				} else if (slot == 2) {
					image3Bitmap = image;
					image3View.setScaleType(ScaleType.FIT_XY);
					image3Label.setText(getResources().getString(R.string.edit_picture));
					image3View.setImageBitmap(image);
					image3Path = path;
				}
				loadingDialog.dismiss();
			}
			else{
			if (slot == 0) {
				image1Bitmap = image;
				image1View.setScaleType(ScaleType.FIT_XY);
				image1Label.setText(getResources().getString(R.string.edit_picture));
				image1View.setImageBitmap(image);
				image1Path = path;
			} else if (slot == 1) {
				image2Bitmap = image;
				image2View.setScaleType(ScaleType.FIT_XY);
				image2Label.setText(getResources().getString(R.string.edit_picture));
				image2View.setImageBitmap(image);
				image2Path = path;
			} else if (slot == 2) {
				image3Bitmap = image;
				image3View.setScaleType(ScaleType.FIT_XY);
				image3Label.setText(getResources().getString(R.string.edit_picture));
				image3View.setImageBitmap(image);
				image3Path = path;
			}
			loadingDialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			// Created in onPreExecute on the main thread so it is showing before the background
			// decode starts.
			loadingDialog = new LoadingDialog(appContext);
			loadingDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Marks the form as edited after any change to a field it is attached to; onResume attaches it
	 * to all six text fields.
	 */
	public TextWatcher fieldWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			hasChanges = true;

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
}
