/*
 * Adds, edits and deletes one of the user's license plates by sending the plate list to the server
 * and, after a successful reply, changing the local database to match. onResume reads every stored
 * plate into two parallel lists. The submit paths copy those lists and the form into three
 * numbered PlateNo/PlateExp slots of one JSON request and blank the slots they don't use. The
 * intent's heading extra gives the 1-based position of the plate being edited, and the title text
 * set from it chooses between the add and edit layouts. Only a zero resultCode makes
 * handleSaveResponse insert, update or delete the local row and close the screen.
 */
package com.velverex;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseInfo extends BaseActivity implements View.OnClickListener, WebServiceTask.ResponseListener
{

	/**
	 * Typing is disabled in onCreate, so this field is filled only through the date picker that
	 * dateSetListener serves.
	 */
	EditText expiryDateField;

	private Button calendarButton;
	private SharedPreferences prefs;
	/**
	 * Holds driver_license, driver_exp_date and id from the last valid submit, for the local
	 * insert or update once the server accepts it.
	 */
	private Bundle values;
	private RelativeLayout headerLayout;
	private LinearLayout deleteLayout;
	/**
	 * Kept parallel to licenseNumbers: index i of both lists is the same stored plate, in cursor
	 * order.
	 */
	private ArrayList<String> expiryDates;
	private String userId;
	private EditText licenseNumberField;
	private DealerDatabaseHelper dao;
	/**
	 * Plate text passed in by the intent; the confirmation message shows it and a successful
	 * delete removes the local row by it.
	 */
	private String plateInfo = "";
	private Button submitButton, homeButton, backButton, deleteButton;
	private Context context;
	private SQLiteDatabase db;
	/**
	 * Comes from the intent's visible extra; it shows the delete row and makes a successful save
	 * an update instead of an insert.
	 */
	private boolean editMode = false;
	private String expiryText = "";
	private String insertId = "";

	private Cursor cursor;
	private DealershipApplication app;
	private ArrayList<String> licenseNumbers;
	/**
	 * Rebuilt from scratch by submitProfile and submitPlates before any helper writes to it, so
	 * slot values never carry over between requests.
	 */
	JSONObject requestJson;
	/**
	 * Set just before a save or delete starts, so handleSaveResponse knows which local change to
	 * apply when the reply arrives.
	 */
	private boolean deleteMode;
	/**
	 * The plate's 1-based position as text, or the text "null" for a new plate; Integer.parseInt
	 * on "null" throws, and the surrounding catch swallows it.
	 */
	private String heading = "";
	private TextView titleView;
	private Intent intent;
	private CrashHandler exceptionHandler;
	private String screenName;

	/**
	 * Passed to the DatePickerDialog that onCreateDialog builds for id 0.
	 */
	public DatePickerDialog.OnDateSetListener dateSetListener = new ExpiryDateSetListener(this);

	/************* Clearing the trailing plates: #3 for count 1, #2 and #3 for count 2, all otherwise ***************/

	private void clearExtraPlates(int count) {
		try {
			if (count == 1) {
				requestJson.put("PlateNo3", "");
				requestJson.put("PlateExp3", "");
			} else if (count == 2) {
				for (int i = 2; i <= 3; i++) {
					requestJson.put("PlateNo" + i, "");
					requestJson.put("PlateExp" + i, "");
				}
			} else {
				// Any other count, such as 3 from submitPlates, blanks all three slots.
				for (int i = 1; i <= 3; i++) {
					requestJson.put("PlateNo" + i, "");
					requestJson.put("PlateExp" + i, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Puts the stored plates into the request and the plate from the form
	 * after them.
	 */
	private void addPlates(int dbSize) {
		try {

			// With two stored plates, both keep their slots and the form plate goes into slot 3
			// through fillPlatesFromForm(3).
			if (dbSize == 2) {
				for (int i = 0; i < 2; i++) {
					requestJson.put("PlateNo" + (i + 1), licenseNumbers.get(i));
					requestJson.put("PlateExp" + (i + 1), expiryDates.get(i));
				}

			} else if (dbSize == 1) {
				requestJson.put("PlateNo1", licenseNumbers.get(0));
				requestJson.put("PlateExp1", expiryDates.get(0));
				// With one stored plate, the form plate takes slot 2 and slot 3 is blanked; the
				// early return skips the slot 3 write below.
				fillPlatesFromForm(1);
				return;
			} else {
				// With any other count, the first two stored plates take slots 1 and 2 and the
				// form plate takes slot 3.
				for (int i = 0; i < 2; i++) {
					requestJson.put("PlateNo" + (i + 1), licenseNumbers.get(i));
					requestJson.put("PlateExp" + (i + 1), expiryDates.get(i));
				}
			}
			fillPlatesFromForm(3);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the driver profile request from the stored plates and the form
	 * and sends it to the server.
	 */

	private void submitProfile() {
		try {

			if (DealershipApplication.isNetworkAvailable(this)) {
				// The title text doubles as the mode flag, so changing the add title in onCreate
				// also changes which branch runs here.
				requestJson = new JSONObject();

				// To add a new license
				if (titleView.getText().toString().equalsIgnoreCase("Add New License Plate")) {
					if (((licenseNumbers != null) && (licenseNumbers.size() > 0))) {
						addPlates(licenseNumbers.size());
					} else {
						// No stored plates: the form plate becomes slot 1 and slots 2 and 3 are
						// blanked.
						fillPlatesFromForm(2);
					}

					requestJson.put("webservice", "submitDriverProfile");
					requestJson.put("userId", userId);
					new WebServiceTask(this, LicenseInfo.this).execute(requestJson.toString());
				} else {
					// Edit: the form plate replaces the stored plate at the heading position and
					// the others keep theirs.
					fillPlatesForCount(licenseNumbers.size());
					requestJson.put("webservice", "submitDriverProfile");
					requestJson.put("userId", userId);
					new WebServiceTask(this, LicenseInfo.this).execute(requestJson.toString());
				}

			} else {
				// showing no internet popup
				new MessageDialog(LicenseInfo.this, getResources().getString(R.string.no_internet));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * splateIndex 1 writes the form into slot 2, 2 writes it into slot 1, and any other value
	 * writes it into slot 3 without blanking anything.
	 */
	private void fillPlatesFromForm(int splateIndex) {
		try {
			if (splateIndex == 1) {
				requestJson.put("PlateNo2", licenseNumberField.getText().toString());
				requestJson.put("PlateExp2", expiryDateField.getText().toString());
				clearExtraPlates(1);
			} else if (splateIndex == 2) {
				requestJson.put("PlateNo1", licenseNumberField.getText().toString());
				requestJson.put("PlateExp1", expiryDateField.getText().toString());
				clearExtraPlates(2);
			} else {
				requestJson.put("PlateNo3", licenseNumberField.getText().toString());
				requestJson.put("PlateExp3", expiryDateField.getText().toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * Rebuilds the stored plates for the current heading and sends them.
	 */
	final void submitPlates() {
		try {
			if (heading != null) {
				requestJson = new JSONObject();
				// Builds the list left after the plate at this position is removed; a non-numeric
				// heading throws here and nothing is sent.
				int index = Integer.parseInt(heading);

				if (index == 1) {

					int size = expiryDates.size();

					if (size == 1) {

						// The only plate is removed, so all three slots go out blank.
						clearExtraPlates(3);

					} else if (size == 2) {

						requestJson.put("PlateNo1", licenseNumbers.get(1));
						requestJson.put("PlateExp1", expiryDates.get(1));
						// Plate 1 of two is removed, so the second stored plate moves up into slot
						// 1.
						clearExtraPlates(2);
					} else {

						// Removing plate 1 of three moves plates 2 and 3 up into slots 1 and 2.
						for (int i = 0; i < 2; i++) {
							requestJson.put("PlateNo" + (i + 1), licenseNumbers.get(i + 1));
							requestJson.put("PlateExp" + (i + 1), expiryDates.get(i + 1));
						}
						clearExtraPlates(1);
					}

				} else if (index == 2) {
					int size = expiryDates.size();
					if (size == 3) {

						// Removing plate 2 of three keeps plates 1 and 3 in slots 1 and 2.
						for (int i = 0; i < 2; i++) {
							// i * 2 picks stored indexes 0 and 2 for i = 0 and 1, skipping index
							// 1.
							requestJson.put("PlateNo" + (i + 1), licenseNumbers.get(i * 2));
							requestJson.put("PlateExp" + (i + 1), expiryDates.get(i * 2));
						}
						clearExtraPlates(1);
					} else if (size == 2) {

						requestJson.put("PlateNo1", licenseNumbers.get(0));
						requestJson.put("PlateExp1", expiryDates.get(0));
						clearExtraPlates(2);
					}

				} else {
					// Any other position, such as 3, keeps the first two stored plates and blanks
					// slot 3.
					for (int i = 0; i < 2; i++) {
						requestJson.put("PlateNo" + (i + 1), licenseNumbers.get(i));
						requestJson.put("PlateExp" + (i + 1), expiryDates.get(i));
					}
					clearExtraPlates(1);
				}

				requestJson.put("webservice", "submitDriverProfile");
				requestJson.put("userId", userId);
				new WebServiceTask(this, LicenseInfo.this).execute(requestJson.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Writes the form plate over the slot at the heading position, keeping the stored plates in
	 * the other slots.
	 */
	private void fillPlatesForCount(int dbSize) {

		try {
			if (dbSize == 2) {

				// Two plates: heading 1 puts the form in slot 1 and stored plate 2 in slot 2, and
				// any other heading does the reverse.
				int index = Integer.parseInt(heading);
				if (index == 1) {
					requestJson.put("PlateNo2", licenseNumbers.get(1));
					requestJson.put("PlateExp2", expiryDates.get(1));
					requestJson.put("PlateNo1", licenseNumberField.getText().toString());
					requestJson.put("PlateExp1", expiryDateField.getText().toString());
				} else {
					requestJson.put("PlateNo1", licenseNumbers.get(0));
					requestJson.put("PlateExp1", expiryDates.get(0));
					requestJson.put("PlateNo2", licenseNumberField.getText().toString());
					requestJson.put("PlateExp2", expiryDateField.getText().toString());
				}
				clearExtraPlates(1);
			} else if (dbSize == 1) {
				// One plate: the form plate is slot 1 and slots 2 and 3 are blanked, whatever the
				// heading.
				fillPlatesFromForm(2);
				return;
			} else {
				int index = Integer.parseInt(heading);
				// Three or more plates: each of the three branches keeps stored plates 1 to 3 in
				// their slots and swaps in the form at the heading position.
				if (index == 1) {

					requestJson.put("PlateNo2", licenseNumbers.get(1));
					requestJson.put("PlateExp2", expiryDates.get(1));
					requestJson.put("PlateNo1", licenseNumberField.getText().toString());
					requestJson.put("PlateExp1", expiryDateField.getText().toString());
					requestJson.put("PlateNo3", licenseNumbers.get(2));
					requestJson.put("PlateExp3", expiryDates.get(2));
				} else if (index == 2) {
					requestJson.put("PlateNo1", licenseNumbers.get(0));
					requestJson.put("PlateExp1", expiryDates.get(0));
					requestJson.put("PlateNo2", licenseNumberField.getText().toString());
					requestJson.put("PlateExp2", expiryDateField.getText().toString());
					requestJson.put("PlateNo3", licenseNumbers.get(2));
					requestJson.put("PlateExp3", expiryDates.get(2));

				} else {
					requestJson.put("PlateNo1", licenseNumbers.get(0));
					requestJson.put("PlateExp1", expiryDates.get(0));
					requestJson.put("PlateNo3", licenseNumberField.getText().toString());
					requestJson.put("PlateExp3", expiryDateField.getText().toString());
					requestJson.put("PlateNo2", licenseNumbers.get(1));
					requestJson.put("PlateExp2", expiryDates.get(1));

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * ----validates the form and saves the license plate
	 */

	private void validateAndSubmit() {

		try {
			DealershipApplication.trackEvent("button_click", getResources().getString(R.string.save_clicked));
			// Checks the plate number first, so an empty form shows only the plate number message.
			if (licenseNumberField.getText().toString().length() > 0) {
				if (expiryDateField.getText().toString().length() > 0) {

					// These keys are what dao.insertLicense or dao.updateLicense receive after the
					// server accepts the save.
					this.values.putString("driver_license", this.licenseNumberField.getText()
							.toString());
					this.values.putString("driver_exp_date", this.expiryDateField.getText()
							.toString());
					this.values.putString("id", insertId);
					this.submitProfile();
				} else {
					new MessageDialog(getBaseContext(), "Enter License Plate Expiration");
				}
			} else {
				new MessageDialog(getBaseContext(), "Enter License Plate #");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void handleSaveResponse(String result) {

		try {
			JSONObject resultObject = new JSONObject(result);
			// resultCode arrives as a string; a missing key or bad JSON ends in the catch blocks
			// below without any dialog.
			int resultCode = Integer.parseInt(resultObject.getString("resultCode"));
			if (resultCode == 0) {
				if (editMode) {
					if (deleteMode) {
						// The row is removed by the plate the screen was opened with.
						this.dao.deleteLicense(db, plateInfo);
						new MessageDialog(getBaseContext(), getResources().getString(R.string.delete_success));
					} else {
						// Reached for an edit save; values holds the form and insertId from
						// validateAndSubmit.
						this.dao.updateLicense(db, values);
						new MessageDialog(getBaseContext(), getResources().getString(R.string.saved_success));
					}
				} else {
					// Add mode: the new plate is stored locally only after the server accepts it.
					this.dao.insertLicense(db, values);
					new MessageDialog(getBaseContext(), getResources().getString(R.string.saved_success));
				}

				// Closes only on success, so a failure leaves the form filled for another try.
				this.finish();
			} else {
				new MessageDialog(getBaseContext(), getResources().getString(R.string.saved_failiure));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String response) {

		// A null or empty reply is treated as a failed save.
		if (response != null) {
			if (!TextUtils.isEmpty(response)) {
				handleSaveResponse(response);
			} else {
				new MessageDialog(getBaseContext(), getResources().getString(R.string.saved_failiure));
			}
		} else {
			new MessageDialog(getBaseContext(), getResources().getString(R.string.saved_failiure));
		}
	}

	protected void showDeleteConfirmation() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(getString(R.string.license_info));

		// The plate text and a question mark are appended to the localized message.
		builder.setMessage(getString(R.string.delete_license_plate_message) + plateInfo + "?");

		builder.setPositiveButton(getResources().getString(R.string.yes), new LicenseConfirmListener(this));

		builder.setNegativeButton(getResources().getString(R.string.no), new DismissListener(this));
		Dialog dialog = builder.create();

		dialog.show();
		// The message view is looked up after show(), when the dialog has built its layout, so it
		// can be centered.
		TextView view = (TextView) dialog.findViewById(android.R.id.message);
		// to positon in Center
		view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	}
	
	@Override
	public void onBackPressed() {
		
		// Paired with setCustomDimension in onCreate; onDestroy clears it too.
		DealershipApplication.clearCustomDimension();

		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.back:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.license_expiry_date:
				// The field and the calendar button open the same date dialog, id 0 in
				// onCreateDialog.
				showDialog(0);
				break;
			case R.id.calendar_button_licenseinfo:// runs when calendar button is clicked
				showDialog(0);

				break;
			case R.id.submitlicense:
				// Cleared before a save so that a delete that was cancelled earlier can't turn the
				// reply into a local delete.
				deleteMode = false;
				this.validateAndSubmit();
				break;

			case R.id.driverdelete:
				// Only the confirmation dialog is shown here; nothing is sent until the user
				// answers it.
				deleteMode = true;
				showDeleteConfirmation();
				break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.license_info);
		// Change backgrond
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.central_bg));

		screenName = getResources().getString(R.string.license_info_screen);

		exceptionHandler = new CrashHandler(this);

		// Register handler for UncaughtExceptions.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		DealershipApplication.setCustomDimension(screenName);

		this.context = this;
		this.values = new Bundle();
		db = DealershipApplication.getDatabase(context);
		dao = DealershipApplication.getDbHelper(context);

		calendarButton = (Button) findViewById(R.id.calendar_button_licenseinfo);

		app = (DealershipApplication) getApplicationContext();

		// Header
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		deleteLayout = (LinearLayout) findViewById(R.id.lineardelete);
		titleView = (TextView) findViewById(R.id.title);
		submitButton = (Button) findViewById(R.id.submitlicense);
		deleteButton = (Button) findViewById(R.id.driverdelete);

		// Home
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);

		// Back
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		app.applyFontToButtons(new Button[] { backButton });

		headerLayout.setBackgroundResource(R.drawable.settings_top_bg);

		intent = this.getIntent();

		// All three extras must be present; otherwise heading stays empty and the screen keeps its
		// defaults.
		if (intent.hasExtra("heading") && intent.hasExtra("insertId") && intent.hasExtra("info_values")) {
			plateInfo = intent.getStringExtra("info_values");
			editMode = intent.getBooleanExtra("visible", false);
			heading = intent.getStringExtra("heading");
			insertId = intent.getStringExtra("insertId");
			expiryText = intent.getStringExtra("expiry");
		}

		// Only the exact text "null" gives the add title; an empty heading gives "License Plate #"
		// with nothing after it.
		if (heading.equals("null"))
			titleView.setText("Add New License Plate");
		else
			titleView.setText("License Plate #" + heading);

		app.applyFontToTextViews(new TextView[] { titleView });

		licenseNumbers = new ArrayList<String>();
		expiryDates = new ArrayList<String>();

		if (editMode) {
			deleteLayout.setVisibility(View.VISIBLE);
		} else {
			deleteLayout.setVisibility(View.GONE);
		}

		licenseNumberField = (EditText) findViewById(R.id.driver_license);
		licenseNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

		expiryDateField = (EditText) findViewById(R.id.license_expiry_date);
		// A null key listener blocks keyboard input but keeps click events.
		expiryDateField.setKeyListener(null);
		expiryDateField.setOnClickListener(this);

		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				expiryDateField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		licenseNumberField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		// The text "Nill" marks a plate without an expiry, leaving the field empty.
		if(!expiryText.equals("Nill")){
			expiryDateField.setText(expiryText);
		}

		licenseNumberField.setText(plateInfo);
		calendarButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		// Null when no user id has been saved; it is sent as-is in every request.
		userId = prefs.getString("user_id", null);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Calendar calendar;
		int year;
		int month;
		int day;
		switch (id) {
			case 0:
				calendar = Calendar.getInstance();
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
				// Opens on today's date, not on the date already in the field.
				return new DatePickerDialog(this, dateSetListener, year, month, day);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {

		DealershipApplication.clearCustomDimension();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Reloads every resume so that the slot logic sees the plates as they stand after other
		// screens have changed them.
		cursor = dao.getLicenses(db);
		if (expiryDates != null) {
			expiryDates.clear();
		}
		if (licenseNumbers != null) {
			licenseNumbers.clear();
		}

		// Each row adds to both lists in the same step, which keeps them parallel.
		if ((cursor != null) && (cursor.getCount() > 0)) {

			while (cursor.moveToNext()) {
				licenseNumbers.add(cursor.getString(cursor.getColumnIndex("driver_license")));
				expiryDates.add(cursor.getString(cursor.getColumnIndex("driver_expirydate")));
			}

		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Records the view each time the screen becomes visible, including returns from other
		// screens.
		DealershipApplication.trackScreenView();
	}

}
