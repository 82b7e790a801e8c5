/*
 * Runs the form for recording one collision: date and time, address, description, vehicle, weather
 * and up to five photos. onCreateView binds the views into mostly static fields, reads the current
 * collision id from shared preferences, loads that row from the local database and starts
 * background loads for its images; the vehicle spinner is filled from the database's vehicle rows.
 * Photos come back through onActivityResult under request codes 0, 100, 200 and 300, and each
 * slot's path is kept both in an imagePathN field and in the matching DealershipApplication image
 * path, which persistCollision writes to the row. Saving updates or inserts the local row first,
 * then posts a JSON request through WebServiceTask, and handleSaveResponse stores the returned id
 * and reports to the SaveListener.
 */
package com.zalvorio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.BaseFragment;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.LoadingDialog;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.tools.MapScreen;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, date-set and service-response callbacks itself, so the buttons, image
 * slots, date picker and WebServiceTask all call back into this same instance.
 */
public class AccidentInfo extends BaseFragment implements Thread.UncaughtExceptionHandler, View.OnClickListener,
		DatePickerDialog.OnDateSetListener, WebServiceTask.ResponseListener {
	/**
	 * Within this class it is only ever cleared, in handleSaveResponse after a zero result code.
	 */
	public static boolean saveInProgress;
	List<String> weatherOptions;
	static Context context;
	/**
	 * Recreated in onCreateView and persistCollision and filled by submitCollision; being static,
	 * it keeps earlier keys until one of those recreates it.
	 */
	private static JSONObject requestJson;
	private static String userId;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor prefsEditor;
	/**
	 * One cursor shared by the collision lookups and the vehicle list; each query overwrites it,
	 * so a reader must finish with a row before the next query runs.
	 */
	private static Cursor cursor;
	private static SQLiteDatabase database;
	private static DealerDatabaseHelper collisionDao;
	private static JSONObject responseJson;
	/**
	 * The five photo slots; imageViewN pairs with imagePathN, R.id.imageN and
	 * DealershipApplication's image N path.
	 */
	private static ImageView imageView1, imageView2, imageView3, imageView4,
			imageView5;
	static EditText dateTimeField;
	private static EditText addressField;
	private static Spinner weatherSpinner;
	public static Spinner vehicleSpinner;
	/**
	 * Count of filled slots, also used as the 1-based slot for the next added image: request codes
	 * 0 and 100 raise it before placing the image, and addImageFromSource refuses new images once
	 * it passes four.
	 */
	private static int imageCount;
	/**
	 * vehicle holds the vehicle spinner's text; a value containing "Choose" means no vehicle is
	 * picked and blocks saving.
	 */
	public static String vehicle, weather;
	private static String imagePath1, imagePath2, imagePath3, imagePath4,
			imagePath5;
	/**
	 * Set only by the two-argument constructor; static, so an instance built later with the
	 * no-argument constructor still reports to the last listener given.
	 */
	private static SaveListener saveListener;
	private Button saveButton, mapButton, photoButton, calendarButton;
	/**
	 * Raised by any RESULT_OK activity result and by image changes; cleared on view creation, at
	 * the start of saveCollision, after a successful save and in restoreFormState.
	 */
	public static boolean hasChanges;

	/**
	 * Non-null image paths read from the collision row, in column order; drives which images get
	 * reloaded.
	 */
	private ArrayList<String> imagePaths;
	/**
	 * Paths of camera-added images indexed by slot minus one; written into the saved state under
	 * "imagepath", and ImageSetTask overwrites an index only when the list already reaches it.
	 */
	private ArrayList<String> savedImagePaths;
	/**
	 * Index 0 stays null for the placeholder option; index i+1 holds the _id of the vehicle shown
	 * at position i+1 of vehicleOptions.
	 */
	private String[] vehicleIds;
	/**
	 * View id of the slot tapped last; results under request codes 200 and 300 and ImageSetTask
	 * put their image into this slot.
	 */
	private int targetImageId;
	private ArrayAdapter<String> vehicleAdapter;
	/**
	 * Path that ImageSetTask stores for the replaced slot; ImageLoadTask also writes it from its
	 * background thread.
	 */
	private String pendingPath;
	/**
	 * File the camera is told to write to; set by launchCameraCapture and launchCameraForImage and
	 * saved under "imageUrl" so it outlives a recreated process.
	 */
	private static String pendingImagePath;
	/**
	 * This fragment, handed to WebServiceTask so the server's reply arrives in onResponse.
	 */
	private WebServiceTask.ResponseListener saveCallback;

	/**
	 * Used when the framework recreates the fragment; it leaves the static saveListener as it was.
	 */
	public AccidentInfo() {

	}

	/**
	 * The listener is stored statically, so it applies to every instance of the class, not only
	 * this one.
	 */
	public AccidentInfo(Activity act, SaveListener saveCompleteListener) {
		AccidentInfo.saveListener = saveCompleteListener;
	}

	/**
	 * savedDateTime, savedDescription and savedAddress mirror the last values read from the
	 * collision row.
	 */
	private static String savedDateTime;
	private static String savedDescription;
	private static String savedAddress;
	/**
	 * Read from the "collision_id" preference, default 0; -1 is the id a local row carries until
	 * handleSaveResponse swaps in the server's id.
	 */
	private static int collisionId;
	private View rootView;
	private String screenName;
	static EditText descriptionField;
	/**
	 * Column values for the DAO calls, keyed by database column names plus "Id";
	 * handleSaveResponse reuses the bundle filled by persistCollision.
	 */
	private static Bundle formData;
	private Bitmap pendingBitmap;
	private int selectedImageIndex = 0;

	/**
	 * The popup is focusable, so it takes touches until closed.
	 */
	private void showReplaceImageDialog(Bitmap bitmap) {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View dialogView = layoutInflater.inflate(R.layout.replaceimage,
					null);
			final PopupWindow popupWindow = new PopupWindow(dialogView,
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// Anchored to rootView, so this needs onCreateView to have run first.
			popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			Button closePopup = (Button) dialogView
					.findViewById(R.id.closebutton);
			ImageView replaceImage = ((ImageView) dialogView
					.findViewById(R.id.replace_image));

			replaceImage.setImageBitmap(bitmap);
			Button replaceButton = (Button) dialogView
					.findViewById(R.id.replacebutton);
			// The confirm and close listeners both receive the popup so they can dismiss it.
			replaceButton
					.setOnClickListener(new AccidentInfoPopupConfirmListener(
							this, popupWindow));

			closePopup
					.setOnClickListener(new AccidentInfoPopupCancelListener(
							this, popupWindow));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by the calendar button; onDateSet acts only while it is true and clears it, so a
	 * date-set callback without that tap is ignored.
	 */
	boolean pickingDate = false;

	/**
	 * Maps slot 0 to 4 onto DealershipApplication image paths 1 to 5, e.g. tapping image3 passes
	 * slot 2 and reads getImage3Path(); any other slot leaves the path null.
	 */
	private void loadImageForSlot(int slot) {
		String imagePath = null;
		switch (slot) {
		case 0:
			imagePath = DealershipApplication.getImage1Path();
			break;
		case 1:
			imagePath = DealershipApplication.getImage2Path();
			break;
		case 2:
			imagePath = DealershipApplication.getImage3Path();
			break;
		case 3:
			imagePath = DealershipApplication.getImage4Path();
			break;
		case 4:
			imagePath = DealershipApplication.getImage5Path();
			break;
		}
		try {
			// An empty slot or a failed decode gives null and returns without a popup; an
			// OutOfMemoryError is likewise dropped silently.
			Bitmap bitmap = decodeImage(imagePath);
			if (bitmap == null) {
				return;
			}
			showReplaceImageDialog(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			return;
		}
	}

	/**
	 * Returns null for a null or empty path; a "content" URI goes through decodeBitmapFromUri, a
	 * plain path that is not a directory through decodeSampledBitmap, and a directory path also
	 * ends with null.
	 */
	private Bitmap decodeImage(String pathStr) {
		Uri imageUri;
		Bitmap bitmap = null;

		if (pathStr != null) {
			imageUri = Uri.parse(pathStr);
		} else
			return bitmap;

		if (!TextUtils.isEmpty(pathStr)) {
			File file = new File(pathStr);
			if (imageUri.toString().startsWith("content")) {
				bitmap = DealershipApplication.decodeBitmapFromUri(file, imageUri, context);
			} else if (!(file.isDirectory())) {
				bitmap = DealershipApplication.decodeSampledBitmap(file, 10, 0);
			}
		}
		return bitmap;
	}

	/**
	 * Starting time for the time picker; onDateSet overwrites both with the current hour and
	 * minute before showing it.
	 */
	int pickedHour = 0, pickedMinute = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.accident_info, container, false);
		// Locked to portrait, so rotating the device does not recreate the view.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		screenName = getResources().getString(R.string.accident_screen_clicked);
		DealershipApplication.setCustomDimension(screenName);
		// Every dialog, preference and database call below uses this static context, so all other
		// methods rely on onCreateView having run.
		context = getActivity();
		saveCallback = this;
		// A camera shot may return to a new process, which knows the shot's path only from the
		// saved state.
		if (savedInstanceState != null)
			pendingImagePath = savedInstanceState.getString("imageUrl");
		// Installs CrashHandler as the process-wide default handler each time the view is created,
		// replacing whichever handler was set before.
		crashHandler = new CrashHandler(context);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		dateTimeField = ((EditText) this.rootView
				.findViewById(R.id.colli_date_time));

		addressField = ((EditText) this.rootView
				.findViewById(R.id.colli_addr_txt));
		descriptionField = ((EditText) this.rootView
				.findViewById(R.id.colli_description));
		this.saveButton = ((Button) rootView
				.findViewById(R.id.colli_acci_SavCon));
		this.saveButton.setOnClickListener(this);
		weatherSpinner = (Spinner) this.rootView.findViewById(R.id.spinner);
		vehicleSpinner = (Spinner) this.rootView.findViewById(R.id.vehicle);

		photoButton = ((Button) this.rootView.findViewById(R.id.photo));
		calendarButton = ((Button) this.rootView
				.findViewById(R.id.calendar_button));
		calendarButton.setOnClickListener(this);
		imageView1 = (ImageView) this.rootView.findViewById(R.id.image1);
		imageView2 = (ImageView) this.rootView.findViewById(R.id.image2);
		imageView3 = (ImageView) this.rootView.findViewById(R.id.image3);
		imageView4 = (ImageView) this.rootView.findViewById(R.id.image4);
		imageView5 = (ImageView) this.rootView.findViewById(R.id.image5);
		imageView1.setOnClickListener(this);
		imageView2.setOnClickListener(this);
		imageView3.setOnClickListener(this);
		imageView4.setOnClickListener(this);
		imageView5.setOnClickListener(this);

		// Per-view state starts empty here; the collision row then refills the fields and the
		// images below.
		requestJson = new JSONObject();

		weatherOptions = new ArrayList<String>();
		vehicleOptions = new ArrayList<String>();
		formData = new Bundle();

		AccidentInfo.hasChanges = false;

		imagePaths = new ArrayList<String>();
		savedImagePaths = new ArrayList<String>();
		AccidentInfo.imageCount = 0;
		vehicleTouched = false;
		vehicleSelected = false;
		addressField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// With no key listener the keyboard cannot edit the date, so its text changes only through
		// the date and time pickers.
		AccidentInfo.dateTimeField.setKeyListener(null);
		AccidentInfo.descriptionField.setImeOptions(EditorInfo.IME_ACTION_DONE);
		AccidentInfo.descriptionField
				.setOnEditorActionListener(new AccidentInfoEditorActionListener(
						AccidentInfo.this));

		this.mapButton = ((Button) this.rootView.findViewById(R.id.mapview));
		// Index 0, "Clear", is also the default weather used when no row or value exists.
		this.weatherOptions.add("Clear");
		this.weatherOptions.add("Sunny");
		this.weatherOptions.add("Rain");
		this.weatherOptions.add("Fog");
		this.weatherOptions.add("Snow");

		// Placeholder until a collision row supplies a vehicle.
		AccidentInfo.vehicle = "Choose One";

		database = DealershipApplication.getDatabase(context);
		collisionDao = DealershipApplication.getDbHelper(context);

		// Same preferences file that persistCollision and handleSaveResponse use for
		// "collision_id" and "user_id".
		prefs = this.context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		savedAddress = prefs.getString("collision_vehicle", "");
		ArrayAdapter<String> weatherAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item,
				this.weatherOptions);
		weatherAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		weatherSpinner.setAdapter(weatherAdapter);

		weather = this.weatherOptions.get(0);

		prefs = context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		// getCollision, loadCollisionRecord and restoreImagesFromCursor must run in this order:
		// the second moves the cursor onto the row and the third reads images from that same row;
		// with no row, the read in restoreImagesFromCursor throws and is caught inside it, so no
		// images load.
		collisionId = prefs.getInt("collision_id", 0);
		if (collisionId != -1) {
			cursor = collisionDao.getCollision(database, collisionId);
			loadCollisionRecord();
			restoreImagesFromCursor();
			vehicleIds = new String[cursor.getCount() + 1];

		}

		// The loads queued above each carry their own path, so ImageLoadTask sets imagePathN again
		// when it finishes despite this reset.
		imagePaths.clear();
		imagePath1 = "";
		imagePath2 = "";
		imagePath3 = "";
		imagePath4 = "";
		imagePath5 = "";
		userId = prefs.getString("user_id", "");

		this.dateTimeField
				.setOnClickListener(new AccidentInfoDateButtonListener(
						AccidentInfo.this));

		this.vehicleSpinner
				.setOnItemSelectedListener(new AccidentInfoSpinnerListener(
						AccidentInfo.this));
		this.mapButton.setOnClickListener(this);
		this.photoButton.setOnClickListener(this);
		vehicleSpinner.setOnTouchListener(new AccidentInfoSpinnerTouchListener(
				AccidentInfo.this));
		AccidentInfo.weatherSpinner
				.setOnTouchListener(new AccidentInfoFieldTouchListener(
						AccidentInfo.this));
		weatherTouched = false;

		this.weatherSpinner
				.setOnItemSelectedListener(new AccidentInfoSpinnerItemListener(
						AccidentInfo.this));
		// Must run before the selection loop, because it fills vehicleOptions.
		loadVehicleList();

		// Selects an option only when its text contains vehicle, and the loop keeps going, so the
		// last match wins; e.g. options [placeholder, "Sedan X"] with vehicle "Sedan X" select
		// index 1 and set vehicleSelected, while an empty vehicle selects index 0 every time.
		for (int i = 0; i < this.vehicleOptions.size(); i++) {
			String option = this.vehicleOptions.get(i);

			if ((AccidentInfo.vehicle != null)
					&& (AccidentInfo.vehicle.length() != 0)) {

				if (option.contains(AccidentInfo.vehicle)) {

					if (AccidentInfo.vehicle.contains("Choose")) {
						this.vehicleSpinner.setSelection(0);
						vehicleSelected = false;
					} else {
						this.vehicleSpinner.setSelection(i);
						vehicleSelected = true;
					}
				}

			} else
				this.vehicleSpinner.setSelection(0);

		}

		// Same substring rule as the vehicle loop; with no match the spinner stays at the value
		// loadCollisionRecord chose.
		for (int i = 0; i < this.weatherOptions.size(); i++) {
			String option = this.weatherOptions.get(i);
			if ((AccidentInfo.weather != null)
					&& (AccidentInfo.weather.length() != 0))
				if (option.contains(AccidentInfo.weather))
					this.weatherSpinner.setSelection(i);
		}

		setHasOptionsMenu(true);

		// Cleared again after all the setText and setSelection calls above, so the freshly opened
		// form counts as unchanged.
		AccidentInfo.hasChanges = false;

		return this.rootView;
	}

	/**
	 * Advances the shared cursor by one row and fills the form from it; a null, empty or literal
	 * "null" vehicle becomes the placeholder and a null weather becomes "Clear".
	 */
	private void loadCollisionRecord() {

		try {
			if (cursor.moveToNext()) {
				addressField.setText(cursor.getString(cursor
						.getColumnIndex("collision_address")));
				savedAddress = cursor.getString(cursor
						.getColumnIndex("collision_address"));
				descriptionField.setText(cursor.getString(cursor
						.getColumnIndex("collision_description")));
				savedDescription = cursor.getString(cursor
						.getColumnIndex("collision_description"));
				vehicle = cursor.getString(cursor
						.getColumnIndex("collision_vehicle"));
				if (vehicle == null) {
					vehicle = "Choose One";
					vehicleSpinner.setSelection(0);
				} else if (TextUtils.isEmpty(vehicle)
						|| vehicle.equalsIgnoreCase("null"))
				{
					vehicle = "Choose One";
					vehicleSpinner.setSelection(0);
				}

				weather = cursor.getString(cursor
						.getColumnIndex("collision_weather"));
				if (weather == null) {
					weather = "Clear";
				}
				// These indices follow the order of weatherOptions filled in onCreateView; keep the
				// two in step.
				if (weather.equalsIgnoreCase("Sunny")) {
					weatherSpinner.setSelection(1);
				} else if (weather.equalsIgnoreCase("Rain")) {
					weatherSpinner.setSelection(2);
				} else if (weather.equalsIgnoreCase("Fog")) {
					weatherSpinner.setSelection(3);
				} else if (weather.equalsIgnoreCase("Snow")) {
					weatherSpinner.setSelection(4);
				} else {
					weatherSpinner.setSelection(0);
				}

				// Goes into the field that has no key listener, so only this code and the pickers
				// set it.
				dateTimeField.setText(cursor.getString(cursor
						.getColumnIndex("collision_date_time")));
				savedDateTime = cursor.getString(cursor
						.getColumnIndex("collision_date_time"));

			} else {
				addressField.setText("");
				savedAddress = "";
				descriptionField.setText("");
				savedDescription = "";
				vehicle = "Choose One";
				vehicleSpinner.setSelection(0);
				weather = "Clear";
				if (weather.equalsIgnoreCase("Sunny")) {
					weatherSpinner.setSelection(1);
				} else if (weather.equalsIgnoreCase("Rain")) {
					weatherSpinner.setSelection(2);
				} else if (weather.equalsIgnoreCase("Fog")) {
					weatherSpinner.setSelection(3);
				} else if (weather.equalsIgnoreCase("Snow")) {
					weatherSpinner.setSelection(4);
				} else {
					weatherSpinner.setSelection(0);
				}
				dateTimeField.setText("");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * With the GPS provider on, opens MapScreen under request code 1, whose "address" extra comes
	 * back in onActivityResult; otherwise shows the GPS dialog.
	 */
	private void openMapOrPromptGps() {
		try {

			LocationManager locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

				Intent intent = new Intent(context, MapScreen.class);
				startActivityForResult(intent, 1);
			} else {

				showGpsDisabledDialog();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveCollision() {
		// Cleared before the checks, so even a refused save leaves the form counted as unchanged.
		hasChanges = false;

		vehicle = vehicleSpinner.getSelectedItem().toString();

		// A network check comes before persistCollision, so without a connection nothing is
		// written locally either.
		if (!vehicle.contains("Choose")) {
			if (DealershipApplication.isNetworkAvailable(context)) {

				persistCollision(saveCallback);

			} else {
				new MessageDialog(context,
						getResources().getString(R.string.no_internet));
			}
		} else
			new MessageDialog(context, "Select Vehicle ");
	}

	/**
	 * Not cancelable, so the user must choose Enable GPS or Cancel.
	 */
	private void showGpsDisabledDialog() {
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(getResources().getString(R.string.gps_disabled))
				.setMessage(getResources().getString(R.string.gps_alert))
				.setCancelable(false)
				.setPositiveButton("Enable GPS",
						new AccidentInfoLocationSettingsListener(
								AccidentInfo.this));

		adb.setNegativeButton("Cancel",
				new AccidentInfoLocationCancelListener(AccidentInfo.this));
		AlertDialog dialog = adb.create();
		dialog.show();

		// The message view is looked up after show(), because the dialog's views exist only then.
		TextView messageView = (TextView) dialog
				.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
	}

	static boolean vehicleTouched;
	/**
	 * Gates the photo button in onClick; set when the vehicle spinner shows a real vehicle.
	 */
	public static boolean vehicleSelected;
	private CrashHandler crashHandler;

	private void addImageFromSource() {
		// at most five images per collision
		if (imageCount <= 4) {
			showPhotoOptionsDialog();
		} else {
			String msg = "Already five images were loaded";
			new MessageDialog(context, msg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so the form reloads from the database once per set
		// flag.
		if (DealershipApplication.getBooleanFlag(getResources().getString(
				R.string.accident_info_title))) {
			DealershipApplication.storeBooleanPreference(
					getResources().getString(R.string.accident_info_title), false);
			cursor = collisionDao.getCollision(database, collisionId);
			loadCollisionRecord();
		}
		// Added after onCreateView's and the optional reload's setText calls, so on first resume
		// those initial values never reach textWatcher.
		addressField.addTextChangedListener(textWatcher);
		descriptionField.addTextChangedListener(textWatcher);
		dateTimeField.addTextChangedListener(textWatcher);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Undoes the custom dimension set in onCreateView.
		DealershipApplication.clearCustomDimension();
	}

	@Override
	public void openAppSettings() {
		// Opens the system page for this package's settings; the new-task flag starts it outside
		// the current task.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", context.getPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void showPhotoSourceDialog() {
		// Item 0 is the gallery and item 1 the camera; the listener receives that index.
		String[] items = { "Gallery ", "Camera" };
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Select").setItems(items,
				new AccidentInfoPhotoDialogListener(AccidentInfo.this));
		adb.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any successful result, whether address or image, marks the form changed.
		if (resultCode == Activity.RESULT_OK) hasChanges = true;

		// request 1 returns the address picked on the map screen
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				String address = data.getStringExtra("address");
				addressField.setText("");
				addressField.setText(address);
			}
		}

		if (resultCode == Activity.RESULT_OK) {
			try {
				if (requestCode == 0) {
					if (data == null) {
						Toast.makeText(context,
								getResources().getString(R.string.please_try_again),
								Toast.LENGTH_SHORT).show();
					}
					// imageCount is raised before the load, so it names the new slot: with two
					// images already shown, the gallery image goes into slot 3.
					String imagePath = getRealPathFromUri(data.getData());
					if (imagePath != null) {
						File imageFile = new File(imagePath.toString());
						String absolutePath = imageFile.getAbsolutePath();
						imageCount++;
						loadImageAsync(absolutePath, imageCount);
					} else {
						new MessageDialog(context, context.getResources()
								.getString(R.string.error_image));
					}
				} else if (requestCode == 200) {
					// Replaces the tapped slot, decoding on the main thread with the same
					// content-or-file choice as decodeImage but with different sampling arguments.
					String imagePath = getRealPathFromUri(data.getData());
					if (imagePath != null) {
						try {
							String path = imagePath.toString();
							Uri imageUri = Uri.parse(path);
							File file = new File(path);
							String absPath = file.getAbsolutePath();
							Bitmap bmp = null;
							if (imageUri.toString().startsWith("content")) {
								bmp = DealershipApplication.decodeBitmapFromUri(file, imageUri,
										context);
							} else {
								bmp = DealershipApplication
										.decodeSampledBitmap(file, 2, 0);
							}
							if (imageUri != null) {
								hasChanges = true;
								switch (targetImageId) {
								case R.id.image1:
									imagePath1 = absPath;
									DealershipApplication
											.setImage1Path(imagePath1);
									imageView1
											.setScaleType(ScaleType.FIT_XY);
									imageView1.setImageBitmap(bmp);
									break;
								case R.id.image2:
									imageView2
											.setScaleType(ScaleType.FIT_XY);
									imagePath2 = absPath;
									DealershipApplication
											.setImage2Path(imagePath2);
									imageView2.setImageBitmap(bmp);
									break;
								case R.id.image3:
									imageView3
											.setScaleType(ScaleType.FIT_XY);
									imagePath3 = absPath;
									DealershipApplication
											.setImage3Path(imagePath3);
									imageView3.setImageBitmap(bmp);
									break;
								case R.id.image4:
									imageView4
											.setScaleType(ScaleType.FIT_XY);
									imagePath4 = absPath;
									DealershipApplication
											.setImage4Path(imagePath4);
									imageView4.setImageBitmap(bmp);
									break;
								case R.id.image5:
									imageView5
											.setScaleType(ScaleType.FIT_XY);
									imagePath5 = absPath;
									DealershipApplication
											.setImage5Path(imagePath5);
									imageView5.setImageBitmap(bmp);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} catch (OutOfMemoryError e) {
							new MessageDialog(context,
									getResources().getString(R.string.out_of_memory));
						}
					} else {
						new MessageDialog(context, context.getResources()
								.getString(R.string.error_image));
					}
				} else if (requestCode == 100) {

					// Adds to the next free slot; a count above five matches no case below, so
					// nothing is shown, and addImageFromSource keeps the count at five or less
					// before offering a source.
					hasChanges = true;
					imageCount++;

					// pendingImagePath is static, written into outState and read back in onCreateView.
					// This keeps the path the camera was told to write to.
					Uri imageUri = Uri.parse(pendingImagePath);
					File file = new File(pendingImagePath);
					Bitmap target = null;

					if (imageUri.toString().startsWith("content")) {
						target = DealershipApplication.decodeBitmapFromUri(file, imageUri,
								context);
					} else {
						target = DealershipApplication.decodeSampledBitmap(file, 2, 0);
					}

					String absPath = file.getAbsolutePath();

					switch (imageCount) {
					case 1:
						imageView1.setScaleType(ScaleType.FIT_XY);
						imageView1.setImageBitmap(target);
						imagePath1 = absPath;
						DealershipApplication.setImage1Path(imagePath1);

						// An insert at slot minus one needs the list to already hold every lower
						// slot; ImageSetTask later overwrites entries by these same indexes.
						savedImagePaths.add(0, imagePath1);
						break;
					case 2:
						imageView2.setScaleType(ScaleType.FIT_XY);
						imageView2.setImageBitmap(target);
						imagePath2 = absPath;
						DealershipApplication.setImage2Path(imagePath2);
						savedImagePaths.add(1, imagePath2);
						break;
					case 3:
						imagePath3 = absPath;
						DealershipApplication.setImage3Path(imagePath3);
						imageView3.setScaleType(ScaleType.FIT_XY);
						imageView3.setImageBitmap(target);
						savedImagePaths.add(2, imagePath3);
						break;
					case 4:
						imagePath4 = absPath;
						DealershipApplication.setImage4Path(imagePath4);
						imageView4.setScaleType(ScaleType.FIT_XY);
						imageView4.setImageBitmap(target);
						savedImagePaths.add(3, imagePath4);
						break;
					case 5:
						imagePath5 = absPath;
						DealershipApplication.setImage5Path(imagePath5);
						imageView5.setScaleType(ScaleType.FIT_XY);
						imageView5.setImageBitmap(target);
						savedImagePaths.add(4, imagePath5);
						break;
					}
				} else if (requestCode == 300) {
					// Replaces the tapped slot with the new camera shot without changing
					// imageCount; setPendingImage applies it on the main thread via ImageSetTask.
					Uri imageUri = Uri.parse(pendingImagePath);
					File file = new File(pendingImagePath);
					Bitmap target = null;

					if (imageUri.toString().startsWith("content")) {
						target = DealershipApplication.decodeBitmapFromUri(file, imageUri,
								context);
					} else {
						target = DealershipApplication.decodeSampledBitmap(file, 2, 0);
					}

					String absPath = file.getAbsolutePath();
					setPendingImage(target, absPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				new MessageDialog(context, getResources()
						.getString(R.string.out_of_memory));
			}
		}

	}

	/**
	 * Looks up the DATA column for the URI and returns the file path in the first row; a null
	 * cursor gives null, and an empty result makes getString throw, which onActivityResult's catch
	 * absorbs.
	 */
	public String getRealPathFromUri(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj,
				null, null, null);
		if (cursor == null)
			return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Both values are stored in fields because ImageSetTask reads them from there, not from its
	 * arguments.
	 */
	public void setPendingImage(Bitmap pending, String path) {
		this.pendingBitmap = pending;
		this.pendingPath = path;

		new ImageSetTask().execute();
	}

	/**
	 * Builds the request from the current fields and sends it; CollisionID is added only for a
	 * known id, and every picture field goes out as an empty string, so images stay in the local
	 * row only.
	 */
	public void submitCollision(WebServiceTask.ResponseListener callback) {

		try {
			requestJson.put("webservice", "submitCollisionInfo");
			requestJson.put("userId", userId);
			if (collisionId != -1)
				requestJson.put("CollisionID", collisionId);
			requestJson.put("CollisionNo", "1");
			requestJson.put("CollisionDateTime", dateTimeField.getText()
					.toString());
			requestJson
					.put("CollisionAddress", addressField.getText().toString());
			// Also puts the text fields into formData, the bundle handleSaveResponse passes to
			// updateCollisionId.
			formData.putString("userId", userId);
			formData.putString("collision_date_time", dateTimeField.getText()
					.toString());
			formData.putString("collision_address", addressField.getText()
					.toString());
			formData.putString("collision_description", descriptionField
					.getText().toString());
			requestJson.put("CollisionVehicle", vehicle);
			requestJson.put("CollisionWeather", weather);
			requestJson.put("CollisionPic0", "");
			requestJson.put("CollisionPic1", "");
			requestJson.put("CollisionPic2", "");
			requestJson.put("CollisionPic3", "");
			requestJson.put("CollisionPic4", "");
			requestJson.put("CollisionPic5", "");
			requestJson.put("CollisionDescription", descriptionField.getText()
					.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new WebServiceTask(context, callback).execute(requestJson.toString());
	}

	@Override
	public void onResponse(String serviceResponse) {
		handleSaveResponse(serviceResponse);
	}

	/**
	 * Applies pendingBitmap and pendingPath to the slot named by targetImageId in onPostExecute,
	 * on the main thread.
	 */
	public class ImageSetTask extends AsyncTask<Bitmap, Bitmap, Bitmap> {

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			return pendingBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Reads the field rather than the result, so a newer setPendingImage before this runs
			// changes what is shown.
			Bitmap target = pendingBitmap;

			switch (targetImageId) {
			case R.id.image1:
				hasChanges = true;
				imagePath1 = pendingPath;
				imageView1.setScaleType(ScaleType.FIT_XY);
				imageView1.setImageBitmap(target);
				DealershipApplication.setImage1Path(imagePath1);

				// Only an index the list already holds is overwritten, e.g. with two saved paths,
				// replacing slot 3 leaves the list unchanged.
				if (savedImagePaths.size() >= 1) {
					savedImagePaths.remove(0);
					savedImagePaths.add(0, imagePath1);
				}
				break;
			case R.id.image2:
				hasChanges = true;
				imagePath2 = pendingPath;
				DealershipApplication.setImage2Path(imagePath2);
				imageView2.setScaleType(ScaleType.FIT_XY);
				imageView2.setImageBitmap(target);

				if (savedImagePaths.size() >= 2) {
					savedImagePaths.remove(1);
					savedImagePaths.add(1, imagePath2);
				}
				break;
			case R.id.image3:
				hasChanges = true;
				imagePath3 = pendingPath;
				DealershipApplication.setImage3Path(imagePath3);
				imageView3.setScaleType(ScaleType.FIT_XY);
				imageView3.setImageBitmap(target);
				if (savedImagePaths.size() >= 3) {
					savedImagePaths.remove(2);
					savedImagePaths.add(2, imagePath3);
				}
				break;
			case R.id.image4:
				hasChanges = true;
				imagePath4 = pendingPath;
				DealershipApplication.setImage4Path(imagePath4);
				if (savedImagePaths.size() >= 4) {
					savedImagePaths.remove(3);
					savedImagePaths.add(3, imagePath4);
				}
				imageView4.setScaleType(ScaleType.FIT_XY);
				imageView4.setImageBitmap(target);
				break;
			case R.id.image5:
				hasChanges = true;
				imagePath5 = pendingPath;
				DealershipApplication.setImage5Path(imagePath5);
				imageView5.setScaleType(ScaleType.FIT_XY);
				imageView5.setImageBitmap(target);

				if (savedImagePaths.size() >= 5) {
					savedImagePaths.remove(4);
					savedImagePaths.add(4, imagePath5);
				}
				break;
			}
		}
	}

	/**
	 * The 1-based slot travels as a string and is parsed back in doInBackground.
	 */
	public void loadImageAsync(String imagePath, int index) {
		new ImageLoadTask().execute(new String[] { imagePath, "" + index });
	}

	/**
	 * Shows a LoadingDialog before decoding, decodes off the main thread, then places the bitmap
	 * and path into the slot and dismisses its own dialog; each load shows its own dialog.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		int slot;
		String imagePath;
		private LoadingDialog progressDialog;

		@Override
		protected Bitmap doInBackground(String... params) {
			slot = Integer.parseInt(params[1]);
			imagePath = params[0];
			try {
				Uri uri = Uri.parse(imagePath);
				File file = new File(imagePath);
				AccidentInfo.this.pendingPath = file.getAbsolutePath();

				if (uri.toString().startsWith("content")) {
					return DealershipApplication
							.decodeBitmapFromUri(file, uri, context);
				} else {
					return DealershipApplication
							.decodeSampledBitmap(file, 16, 0);
				}
			} catch (Exception e) {
				// An exception or OutOfMemoryError yields null, and onPostExecute then clears the
				// slot's image while still recording the path.
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				return null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			try {

				// A slot outside 1 to 5 sets nothing, but the dialog is still dismissed.
				switch (slot) {
				case 1:
					imagePath1 = imagePath;
					imageView1.setScaleType(ScaleType.FIT_XY);
					imageView1.setImageBitmap(result);
					DealershipApplication.setImage1Path(imagePath1);
					break;
				case 2:
					imagePath2 = imagePath;
					imageView2.setScaleType(ScaleType.FIT_XY);
					imageView2.setImageBitmap(result);
					DealershipApplication.setImage2Path(imagePath2);
					break;
				case 3:
					imagePath3 = imagePath;
					imageView3.setScaleType(ScaleType.FIT_XY);
					imageView3.setImageBitmap(result);
					DealershipApplication.setImage3Path(imagePath3);
					break;
				case 4:
					imagePath4 = imagePath;
					imageView4.setScaleType(ScaleType.FIT_XY);
					imageView4.setImageBitmap(result);
					DealershipApplication.setImage4Path(imagePath4);
					break;
				case 5:
					imagePath5 = imagePath;
					imageView5.setScaleType(ScaleType.FIT_XY);
					imageView5.setImageBitmap(result);
					DealershipApplication.setImage5Path(imagePath5);
					break;
				}
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(context);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Creates a folder named after app_name on external storage (one level only) and asks the
	 * camera to write a PNG named from the current time; the result arrives under request code
	 * 300.
	 */
	public void launchCameraCapture() {

		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name));
		if (!file.exists()) {
			file.mkdir();
		}
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, hence the +1; HOUR is the 12-hour field, so shots at
		// 09:05:07 and 21:05:07 on the same day both give the time part "9-5-7".
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR);
		int min = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		String myCurrentDate = day + "-" + month + "-" + year + " " + hour
				+ "-" + min + "-" + seconds;
		pendingImagePath = String.format(Environment
				.getExternalStorageDirectory()
				+ "/"
				+ getResources().getString(R.string.app_name)
				+ "/%s.png", new Object[] { "Accident_Info" + "(" + myCurrentDate
				+ ")" });

		File imgFile = new File(pendingImagePath);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(imgFile));
		// 300: replace the image of the tapped slot
		startActivityForResult(cameraIntent, 300);
	}

	/**
	 * Refreshes the preferences, database handles, spinner values and image paths, writes them to
	 * the local row and then always calls submitCollision, whether the row was updated or
	 * inserted.
	 */
	public void persistCollision(WebServiceTask.ResponseListener callback) {

		// formData and requestJson start fresh here, so no keys carry over from an earlier save.
		formData = new Bundle();
		requestJson = new JSONObject();

		database = DealershipApplication.getDatabase(context);
		collisionDao = DealershipApplication.getDbHelper(context);

		prefs = this.context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		userId = prefs.getString("user_id", "");

		vehicle = vehicleSpinner.getSelectedItem().toString();
		weather = weatherSpinner.getSelectedItem().toString();

		formData.putString("userId", userId);
		formData.putString("collision_date_time", dateTimeField.getText()
				.toString());
		formData.putString("collision_address", addressField.getText()
				.toString());
		formData.putString("collision_description", descriptionField.getText()
				.toString());
		formData.putString("collision_vehicle", vehicle);
		formData.putString("collision_weather", weather);
		// Image paths come from DealershipApplication, which each slot update keeps current,
		// rather than from the imagePathN fields.
		formData.putString("collision_image1",
				DealershipApplication.getImage1Path());
		formData.putString("collision_image2",
				DealershipApplication.getImage2Path());
		formData.putString("collision_image3",
				DealershipApplication.getImage3Path());
		formData.putString("collision_image4",
				DealershipApplication.getImage4Path());
		formData.putString("collision_image5",
				DealershipApplication.getImage5Path());

		collisionId = prefs.getInt("collision_id", 0);
		if (collisionId == -1) {
			formData.putInt("Id", -1);
		} else
			formData.putInt("Id", collisionId);

		cursor = collisionDao.getCollision(database, collisionId);

		// An existing row is updated, and marked "inserted" only if its collision_value was null;
		// with no row a new one is inserted with that mark.
		if (cursor.moveToNext()) {
			String collisionValue = cursor.getString(cursor
					.getColumnIndex("collision_value"));
			if (collisionValue == null)
				formData.putString("collision_value", "inserted");

			collisionDao.updateCollision(database, formData, false);
		} else {
			formData.putString("collision_value", "inserted");
			collisionDao.insertCollision(database, formData, false);
		}
		submitCollision(callback);
	}

	/**
	 * Called by addImageFromSource; unlike showPhotoSourceDialog it hands the choice to the
	 * permission dialog listener.
	 */
	public void showPhotoOptionsDialog() {
		String[] items = { "Gallery ", "Camera" };
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle("Select").setItems(items,
				new AccidentInfoPermissionDialogListener(AccidentInfo.this));
		adb.show();
	}

	/**
	 * Position 0 is the select-vehicle string, then one model name per vehicle row, in step with
	 * vehicleIds.
	 */
	private List<String> vehicleOptions;
	static boolean weatherTouched;

	/**
	 * Only id 2 gives a dialog, and onClick passes 2; other ids return null. The picker opens on
	 * today and reports to this.onDateSet.
	 */
	public DatePickerDialog createDatePicker(int id) {

		if (id != 2)
			return null;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		return new DatePickerDialog(context, AccidentInfo.this, year, month,
				day);
	}

	/**
	 * A separate listener object; createDatePicker does not use it.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new AccidentInfoDateSetListener(
			AccidentInfo.this);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the read in onCreateView, so a camera result can still find its file.
		outState.putString("imageUrl", pendingImagePath);
		outState.putStringArrayList("imagepath", savedImagePaths);
		if (savedImagePaths.size() != 0) {
			if (outState != null) {
				pendingImagePath = outState.getString("imageUrl");
				for (int i = 0; i < savedImagePaths.size(); i++) {
					if (!(savedImagePaths.get(i)).equals("")) {
						loadImageAsync(savedImagePaths.get(i), i + 1);
					}
				}
			}
		}
	}

	/**
	 * Parses resultCode and CollisionID from the reply; a non-zero code deletes the local row with
	 * id -1, and a zero code stores the new id and renames row -1 to it.
	 */
	public void handleSaveResponse(String serviceResponse) {
		try {
			responseJson = new JSONObject(serviceResponse);
			int resultCode = Integer.parseInt(responseJson
					.getString("resultCode"));
			int collisionId = Integer.parseInt(responseJson
					.getString("CollisionID"));
			// On this path neither saveInProgress nor saveListener is touched.
			if (resultCode != 0) {
				collisionDao.deleteCollisionById(database, -1);

			} else {
				prefs = this.context.getSharedPreferences("com.ourisamnchevy",
						Context.MODE_PRIVATE);
				prefsEditor = prefs.edit();

				prefsEditor.putInt("collision_id", collisionId);
				prefsEditor.commit();
				collisionId = prefs.getInt("collision_id", 0);

				// updateCollisionId moves the row stored under -1 to the id just returned by the
				// server.
				formData.putInt("Id", collisionId);
				int rows = collisionDao.updateCollisionId(database, -1,
						formData);
				{
					// The user id is stored and success is shown only when exactly one row
					// changed.
					if (rows == 1) {
						prefsEditor.putString("user_id",
								responseJson.getString("userId"));
						prefsEditor.commit();
						new MessageDialog(context,
								getResources().getString(R.string.saved_success));
					}
				}
				// Flags are cleared and the listener is called after every zero result code, even
				// when no row was renamed.
				hasChanges = false;
				saveInProgress = false;
				saveListener.onSaveComplete();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calendar_button:
			pickingDate = true;
			createDatePicker(2).show();
			break;
		case R.id.image1:
			// The tapped slot is recorded before the preview opens, because a later replacement
			// result is placed by targetImageId.
			targetImageId = R.id.image1;
			loadImageForSlot(0);
			break;
		case R.id.image2:
			targetImageId = R.id.image2;
			loadImageForSlot(1);
			break;
		case R.id.image3:
			targetImageId = R.id.image3;
			loadImageForSlot(2);
			break;
		case R.id.image4:
			targetImageId = R.id.image4;
			loadImageForSlot(3);
			break;
		case R.id.image5:
			targetImageId = R.id.image5;
			loadImageForSlot(4);
			break;
		case R.id.colli_acci_SavCon:
			// The event is tracked before saveCollision runs its own checks, so refused saves are
			// counted as well.
			DealershipApplication
					.trackEvent("Accident Information Save Button Clicked",
							getResources().getString(R.string.accident_screen_btn_clicked));
			saveCollision();
			break;
		case R.id.mapview:
			if (DealershipApplication.isNetworkAvailable(context)) {
				DealershipApplication
						.trackEvent("Map View Clicked in Collision",
								getResources().getString(R.string.mapview_clicked));
				// Location permission is asked for first; only with permission already in place is
				// the map opened or the GPS prompt shown.
				if (shouldRequestPermission(
						context,
						Manifest.permission.ACCESS_FINE_LOCATION)) {
					requestPermission(
							context,
							Manifest.permission.ACCESS_FINE_LOCATION);
				} else {
					openMapOrPromptGps();
				}

			} else {
				new MessageDialog(context,
						getResources().getString(R.string.no_internet));
			}
			break;
		case R.id.photo:
			// Photos can be added only once a real vehicle is chosen.
			if (vehicleSelected)
				addImageFromSource();
			else
				new MessageDialog(context,
						getResources().getString(R.string.select_vehicle_toast));
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * pickedDate keeps the current time of day with the picked date. Today therefore never counts
	 * as future; only later days are rejected.
	 */
	@Override
	public void onDateSet(DatePicker view, int selectedYear, int selectedMonth,
			int selectedDay) {
		Calendar pickedDate = Calendar.getInstance();
		pickedDate.set(Calendar.YEAR, selectedYear);
		pickedDate.set(Calendar.MONTH, selectedMonth);
		pickedDate.set(Calendar.DATE, selectedDay);
		Calendar now = Calendar.getInstance();
		Date pickedTime = pickedDate.getTime();
		Date nowTime = now.getTime();

		if (pickingDate) {
			pickingDate = false;

			// E.g. at 14:00, picking tomorrow gives tomorrow 14:00, which is after now and is
			// rejected; picking today gives exactly now, which passes.
			if (pickedTime.after(nowTime)) {
				new MessageDialog(context,
						getResources().getString(R.string.future_date));
			} else {
				// The listener keeps the picked month, day and year for when the time is chosen;
				// false asks for a 12-hour clock.
				TimePickerDialog dialog = new TimePickerDialog(context,
						new AccidentInfoTimeChangeListener(AccidentInfo.this,
								selectedMonth, selectedDay, selectedYear),
						pickedHour, pickedMinute, false);
				dialog.setTitle("Select Time");
				// These overwrite the opening values given to the constructor, so updateTime opens
				// the picker at the current hour and minute.
				pickedHour = pickedDate.get(Calendar.HOUR_OF_DAY);
				pickedMinute = pickedDate.get(Calendar.MINUTE);
				dialog.updateTime(pickedHour, pickedMinute);
				dialog.show();
			}
		}

	}

	@Override
	public void onLowMemory() {
		// Asks for a garbage collection and tells the user memory is low.
		System.gc();
		Toast.makeText(context, "Low Memory .", Toast.LENGTH_SHORT).show();
		super.onLowMemory();
	}

	/**
	 * Reads the image columns from the row loadCollisionRecord moved onto, stores them, nulls
	 * included, in DealershipApplication, and loads each non-empty path into the next slot counted
	 * by imageCount, so an empty column shifts later images down a slot.
	 */
	void restoreImagesFromCursor() {
		try {
			imagePath1 = cursor.getString(cursor
					.getColumnIndex("collision_image1"));
			DealershipApplication.setImage1Path(imagePath1);
			imagePath2 = cursor.getString(cursor
					.getColumnIndex("collision_image2"));
			DealershipApplication.setImage2Path(imagePath2);
			imagePath3 = cursor.getString(cursor
					.getColumnIndex("collision_image3"));
			DealershipApplication.setImage3Path(imagePath3);
			imagePath4 = cursor.getString(cursor
					.getColumnIndex("collision_image4"));
			DealershipApplication.setImage4Path(imagePath4);
			imagePath5 = cursor.getString(cursor
					.getColumnIndex("collision_image5"));
			DealershipApplication.setImage5Path(imagePath5);

			if (imagePath1 != null)
				imagePaths.add(imagePath1);
			if (imagePath2 != null)
				imagePaths.add(imagePath2);
			if (imagePath3 != null)
				imagePaths.add(imagePath3);
			if (imagePath4 != null)
				imagePaths.add(imagePath4);
			if (imagePath5 != null)
				imagePaths.add(imagePath5);

			for (int i = 0; i < imagePaths.size(); i++) {
				if (!(imagePaths.get(i)).equals("")) {
					imageCount++;

					loadImageAsync(imagePaths.get(i), imageCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}

	/**
	 * Attached to the three text fields in onResume.
	 */
	public TextWatcher textWatcher = new AccidentInfoTextWatcher(
			AccidentInfo.this);

	/**
	 * Replaces the shared cursor with the vehicle rows; e.g. two rows give options [select-vehicle
	 * string, model1, model2] and ids [null, id1, id2].
	 */
	public void loadVehicleList() {
		cursor = collisionDao.getVehicles(database);
		vehicleIds = new String[cursor.getCount() + 1];

		vehicleOptions.add(getResources().getString(R.string.select_vehicle));
		for (int i = 0; i < cursor.getCount(); i++) {
			if (cursor.moveToNext()) {
				vehicleOptions.add(cursor.getString(cursor
						.getColumnIndex("model")));
				vehicleIds[i + 1] = "" + cursor.getLong(cursor
						.getColumnIndex("_id"));
			}
		}
		vehicleAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, this.vehicleOptions);
		vehicleAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleSpinner.setAdapter(vehicleAdapter);
	}

	/**
	 * Called by handleSaveResponse after the server accepts a save.
	 */
	public static interface SaveListener {
		public void onSaveComplete();
	}

	/**
	 * Reloads the form from the row for the stored collision id and drops unsaved edits, clearing
	 * every slot back to the car_img background before reloading images.
	 */
	public void restoreFormState() {

		AccidentInfo.hasChanges = false;
		imageView1.setImageBitmap(null);
		imageView2.setImageBitmap(null);
		imageView3.setImageBitmap(null);
		imageView4.setImageBitmap(null);
		imageView5.setImageBitmap(null);
		// imageCount is raised below to the last slot reloaded.
		AccidentInfo.imageCount = 0;

		prefs = this.context.getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		collisionId = prefs.getInt("collision_id", 0);
		savedAddress = prefs.getString("collision_vehicle", "");
		cursor = collisionDao.getCollision(database, collisionId);
		// Blanked before the row check, so with no row all five stay empty strings.
		imagePath1 = imagePath2 = imagePath3 = imagePath4 = imagePath5 = "";
		if (cursor.moveToNext()) {

			imageView1.setImageBitmap(null);
			imageView2.setImageBitmap(null);
			imageView3.setImageBitmap(null);
			imageView4.setImageBitmap(null);
			imageView5.setImageBitmap(null);
			imageView1.setBackgroundResource(R.drawable.car_img);
			imageView2.setBackgroundResource(R.drawable.car_img);
			imageView3.setBackgroundResource(R.drawable.car_img);
			imageView4.setBackgroundResource(R.drawable.car_img);
			imageView5.setBackgroundResource(R.drawable.car_img);

			vehicle = cursor.getString(cursor.getColumnIndex("collision_vehicle"));

			// Only a missing vehicle resets the spinner; a stored vehicle leaves its current
			// selection as it is.
			if ((vehicle == null) || (TextUtils.isEmpty(vehicle))
					|| vehicle.equalsIgnoreCase("null")) {
				vehicle = "Choose One";
				vehicleSpinner.setSelection(0);
			}
			addressField.setText(cursor.getString(cursor
					.getColumnIndex("collision_address")));
			savedAddress = cursor.getString(cursor
					.getColumnIndex("collision_address"));
			// Concatenating with "" turns a null column into the text "null", where
			// loadCollisionRecord passes the raw value.
			descriptionField.setText(""
					+ cursor.getString(cursor
							.getColumnIndex("collision_description")));
			savedDescription = cursor.getString(cursor
					.getColumnIndex("collision_description"));
			dateTimeField.setText(""
					+ cursor.getString(cursor
							.getColumnIndex("collision_date_time")));
			savedDateTime = cursor.getString(cursor
					.getColumnIndex("collision_date_time"));
			// Weather goes into the spinner's tag, so the visible selection is not changed here.
			weatherSpinner.setTag(""
					+ cursor.getString(cursor.getColumnIndex("collision_weather")));

			imagePaths = new ArrayList<String>();
			imagePath1 = cursor.getString(cursor
					.getColumnIndex("collision_image1"));
			imagePath2 = cursor.getString(cursor
					.getColumnIndex("collision_image2"));
			imagePath3 = cursor.getString(cursor
					.getColumnIndex("collision_image3"));
			imagePath4 = cursor.getString(cursor
					.getColumnIndex("collision_image4"));
			imagePath5 = cursor.getString(cursor
					.getColumnIndex("collision_image5"));

			DealershipApplication.setImage1Path(imagePath1);
			DealershipApplication.setImage2Path(imagePath2);
			DealershipApplication.setImage3Path(imagePath3);
			DealershipApplication.setImage4Path(imagePath4);
			DealershipApplication.setImage5Path(imagePath5);

			if (imagePath1 != null) {
				imagePaths.add(imagePath1);
			}
			if (imagePath2 != null)
				imagePaths.add(imagePath2);
			if (imagePath3 != null)
				imagePaths.add(imagePath3);
			if (imagePath4 != null)
				imagePaths.add(imagePath4);
			if (imagePath5 != null)
				imagePaths.add(imagePath5);

			// i+1 is the position in imagePaths, so an empty column keeps its slot free, while a
			// null column, left out of imagePaths, shifts later images down one slot.
			for (int i = 0; i < imagePaths.size(); i++) {
				if (imagePaths.get(i) != null) {
					if (!(imagePaths.get(i)).equals("")) {
						if (imagePaths.get(i) != null) {
							// image slots are numbered from 1
							imageCount = i + 1;
							loadImageAsync(imagePaths.get(i), i + 1);
						}
					}
				}
			}
		} else {
			dateTimeField.setText("");
			addressField.setText("");
			descriptionField.setText("");
			weatherSpinner.setSelection(0);
			vehicleSpinner.setSelection(0);
			vehicle = "Choose One";
			imagePath1 = imagePath2 = imagePath3 = imagePath4 = imagePath5 = "";
			imageView1.setImageBitmap(null);
			imageView2.setImageBitmap(null);
			imageView3.setImageBitmap(null);
			imageView4.setImageBitmap(null);
			imageView5.setImageBitmap(null);
			imageView1.setBackgroundResource(R.drawable.car_img);
			imageView2.setBackgroundResource(R.drawable.car_img);
			imageView3.setBackgroundResource(R.drawable.car_img);
			imageView4.setBackgroundResource(R.drawable.car_img);
			imageView5.setBackgroundResource(R.drawable.car_img);
		}
	}

	/**
	 * Adds a photo to the next free slot; the output file is named the same way as in
	 * launchCameraCapture.
	 */
	public void launchCameraForImage() {
		// Installs a VM policy with no checks, so StrictMode does not reject the file URI passed
		// below as EXTRA_OUTPUT.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name));
		if (!file.exists()) {
			file.mkdir();
		}
		Calendar calendar = Calendar.getInstance();
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		int hour = calendar.get(Calendar.HOUR);
		int min = calendar.get(Calendar.MINUTE);
		int seconds = calendar.get(Calendar.SECOND);

		String myCurrentDate = day + "-" + month + "-" + year + " " + hour
				+ "-" + min + "-" + seconds;
		pendingImagePath = String.format(Environment
				.getExternalStorageDirectory()
				+ "/"
				+ getResources().getString(R.string.app_name)
				+ "/%s.png", new Object[] { "Accident_Info" + "(" + myCurrentDate
				+ ")" });
		File imgFile = new File(pendingImagePath);
		cameraIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		cameraIntent
				.putExtra("exit", "false");
		cameraIntent.putExtra("android.intent.extra.screenOrientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(imgFile));
		// 100: add the photo to the next free slot
		startActivityForResult(cameraIntent, 100);
	}
}
