/*
 * Screen for entering a licence plate number and an expiry date, where the date comes only from a
 * date picker, and saving them through a web service. onCreate restores both fields from shared
 * preferences and loads the licences stored in the database into two parallel lists. On save,
 * submitLicense copies the fields into the reused submitData object, and managePlates adds up to
 * three numbered plate slots from those lists. The request then goes to WebServiceTask. The task
 * calls back onResponse, which on result code 0 writes the fields to preferences, shows an add or
 * update message and closes the screen.
 */
package com.velverex;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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

public class Numberplate extends BaseActivity implements
		View.OnClickListener,
		WebServiceTask.ResponseListener {

	private Context context;
	EditText etDriverLicense;
	EditText etDriverExpiration;
	private JSONObject submitData;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Button btnSave, btnBack, btnHome, calendarButton;
	private TextView title;
	private RelativeLayout topHeader;
	private SQLiteDatabase database;
	private DealerDatabaseHelper driverDao;
	private String userId = null;

	// Add multiple plates
	private ArrayList<String> strDriverLicenseNumbersList;
	/**
	 * Parallel to the number list: index i here is the expiry of plate i there, because onCreate
	 * appends to both lists from the same cursor row.
	 */
	private ArrayList<String> strDriverLicenseExpDateList;
	private final int dateDialogId = 0;
	private Cursor licenseCursor = null;

	/**
	 * submitData lives for the whole activity, so keys from an earlier submit stay unless
	 * overwritten. This blanks the slots above the filled ones: count 1 blanks slot 3, count 2
	 * blanks slots 2 and 3, and any other count blanks all three.
	 */
	private void clearPlates(int count) {
		try {
			if (count == 1) {
				submitData.put("PlateNo3", "");
				submitData.put("PlateExp3", "");
			} else if (count == 2) {
				for (int k = 2; k <= 3; k++) {
					submitData.put("PlateNo" + k, "");
					submitData.put("PlateExp" + k, "");
				}
			} else {
				for (int k = 1; k <= 3; k++) {
					submitData.put("PlateNo" + k, "");
					submitData.put("PlateExp" + k, "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes pairs 0..count-1 into slots 1..count. For example, count 2 sets PlateNo1/PlateExp1
	 * from index 0 and PlateNo2/PlateExp2 from index 1. The first exception stops all later slots,
	 * leaving them as they were.
	 */
	private void putPlates(int count) {
		for (int i = 0; i < count; i++) {
			try {
				submitData.put("PlateNo" + (i + 1),
						strDriverLicenseNumbersList.get(i));
				submitData.put("PlateExp" + (i + 1),
						strDriverLicenseExpDateList.get(i));
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}

	/**
	 * Picks the fill and clear counts from the size of the number list so that all three slots are
	 * set on each submit. Size 3 fills all three, and size 2 fills two and blanks slot 3. Any
	 * other positive size, including 1 or 4, fills slot 1 and blanks slots 2 and 3. An empty list
	 * blanks all three.
	 */
	private void managePlates() {
		if (strDriverLicenseNumbersList.size() > 0) {
			if (strDriverLicenseNumbersList.size() == 3)
				putPlates(3);
			else if (strDriverLicenseNumbersList.size() == 2) {
				putPlates(2);
				clearPlates(1);
			} else {
				putPlates(1);
				clearPlates(2);
			}
		} else {
			clearPlates(3);
		}
	}

	@Override
	public void onResponse(String response) {
		// A null or empty reply is dropped, so the screen stays open with no message.
		if (response != null && !TextUtils.isEmpty(response))
			handleSaveResponse(response);
	}

	/**
	 * Sends only when the network check passes; otherwise it shows the no-internet message and
	 * nothing is sent. userId is included only when preferences held one. The request runs
	 * asynchronously, and this activity receives the reply through onResponse.
	 */
	public void submitLicense() {

		try {
			if (DealershipApplication.isNetworkAvailable(this)) {
				if (userId != null) {
					submitData.put("userId", userId);
				}
				submitData.put("webservice", "submitDriverProfile");
				submitData.put("DriverLicense", etDriverLicense.getText()
						.toString());
				submitData.put("LicenseExpiration", etDriverExpiration.getText()
						.toString());
				managePlates();

				new WebServiceTask(context, this).execute(submitData.toString());
			} else {
				new MessageDialog(
						Numberplate.this,
						getResources()
								.getString(
										R.string.no_internet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void handleSaveResponse(String response) {

		try {
			JSONObject jObject = new JSONObject(response);
			// resultCode is read as a string and parsed; only 0 counts as success, and any other
			// code leaves the screen open without feedback.
			int resultType = Integer.parseInt(jObject.getString("resultCode"));

			if (resultType == 0) {
				editor.putString("license_plate", etDriverLicense.getText()
						.toString());
				editor.putString("license_plate_explanation",
						etDriverExpiration.getText().toString());
				editor.commit();

				// savedExplanation holds the expiry read in onCreate with an empty default. An
				// empty value means none was stored before, which selects the add message; a
				// non-empty one selects the update message.
				if (savedExplanation != null) {
					if (TextUtils.isEmpty(savedExplanation)) {
						new MessageDialog(
								this,
								getResources()
										.getString(
												R.string.add_numberplate_success));
					} else {
						new MessageDialog(
								this,
								getResources()
										.getString(
												R.string.update_numberplate_success));
					}

				} else {
					new MessageDialog(
							this,
							getResources()
									.getString(
											R.string.add_numberplate_success));
				}
				// The screen closes only after a successful save.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private String savedPlate, savedExplanation;
	private CrashHandler exceptionHandler;
	private String screenInfo;

	@Override
	public void onBackPressed() {
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			DealershipApplication.trackEvent("button_click",
					getResources()
							.getString(R.string.home_clicked));
			// Home reports success and back reports RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.calendar_button_numberplate:
		case R.id.license_plate_explanation:
			// dateDialogId is 0, the date picker case of onCreateDialog.
			showDialog(dateDialogId);
			break;
		case R.id.update_driver:

			// The licence number is checked before the date, so when both are empty only the
			// licence prompt is shown.
			if (etDriverLicense.getText().toString().length() > 0) {
				if (etDriverExpiration.getText().toString().length() > 0) {
					DealershipApplication.trackEvent("button_click",
							getResources().getString(
									R.string.save_clicked));
					submitLicense();
				} else {
					new MessageDialog(getBaseContext(),
							"Enter License Expiry Date");

				}

			} else {
				new MessageDialog(getBaseContext(),
						"Enter Driver's License #");
			}
			break;
		case R.id.back:
			DealershipApplication.trackEvent("button_click",
					getResources().getString(R.string.back_clicked));
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_plate);

		exceptionHandler = new CrashHandler(this);
		// Becomes the handler for uncaught exceptions on every thread of the process, replacing
		// whatever handler was set before.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		screenInfo = getResources().getString(R.string.number_info_screen);
		DealershipApplication.setCustomDimension(screenInfo);

		context = this;
		submitData = new JSONObject();

		title = (TextView) findViewById(R.id.title);
		calendarButton = (Button) findViewById(R.id.calendar_button_numberplate);
		topHeader = (RelativeLayout) findViewById(R.id.mainheader);
		topHeader.setBackgroundResource(R.drawable.settings_top_bg);

		btnHome = (Button) findViewById(R.id.home);
		btnHome.setVisibility(View.VISIBLE);
		btnHome.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);

		calendarButton.setOnClickListener(this);

		etDriverLicense = (EditText) findViewById(R.id.license_plate);
		etDriverExpiration = (EditText) findViewById(R.id.license_plate_explanation);
		// With no key listener the expiry field can't be typed into, so its text comes only from
		// saved preferences or onDateSet. Tapping it opens the picker through onClick.
		etDriverExpiration.setKeyListener(null);
		etDriverExpiration.setOnClickListener(this);
		etDriverLicense.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		btnSave = (Button) findViewById(R.id.update_driver);

		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);

		String heading = prefs.getString("heading", "");
		// The fallback title is used only when getString yields null; a missing key returns the
		// empty default instead.
		if (heading == null)
			title.setText("  Add New License Plate");
		else
			title.setText(heading);

		database = DealershipApplication.getDatabase(context);
		driverDao = DealershipApplication.getDbHelper(context);

		editor = prefs.edit();
		userId = prefs.getString("user_id", null);

		savedPlate = prefs.getString("license_plate", "");
		savedExplanation = prefs.getString("license_plate_explanation", "");

		if (savedPlate != null)
			etDriverLicense.setText(savedPlate);
		if (savedExplanation != null)
			etDriverExpiration.setText(savedExplanation);

		etDriverLicense.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

		});

		btnSave.setOnClickListener(this);

		// Add Multiple plates
		strDriverLicenseNumbersList = new ArrayList<String>();
		strDriverLicenseExpDateList = new ArrayList<String>();

		// Each cursor row adds one driver_license and one driver_expirydate, in cursor order, and
		// that order becomes the order of plate slots 1 to 3 in managePlates.
		licenseCursor = driverDao.getLicenses(database);
		if (strDriverLicenseExpDateList != null)
			strDriverLicenseExpDateList.clear();
		if (strDriverLicenseNumbersList != null)
			strDriverLicenseNumbersList.clear();
		if (licenseCursor != null && licenseCursor.getCount() > 0) {
			while (licenseCursor.moveToNext()) {
				strDriverLicenseNumbersList.add(licenseCursor
						.getString(licenseCursor
								.getColumnIndex("driver_license")));
				strDriverLicenseExpDateList.add(licenseCursor
						.getString(licenseCursor
								.getColumnIndex("driver_expirydate")));

			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 0: // ...initialize the date picker to the current date
			final Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// The picker opens on today's date rather than the date already in the field. Dialogs
			// opened through showDialog are created once and then reused, so later opens keep the
			// last picked date.
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					dateSetListener, year, month, day);
			return dateDialog;
		}
		return null;
	}

	public DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// monthOfYear counts from 0, hence the +1, and nothing is zero-padded. For example,
			// month 2, day 5 and year Y give "3/5/Y".
			etDriverExpiration.setText((monthOfYear + 1) + "/" + dayOfMonth
					+ "/" + year);
		}
	};

	@Override
	protected void onDestroy() {
		// Clears the screen dimension set in onCreate; onBackPressed clears it too, so both ways
		// of leaving reset it.
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}
}
