/*
 * Collects a vehicle choice and its mileage and sends a quote request that combines them with the
 * stored user profile, the vehicle's make, model and year, today's date and a saved location.
 * onResume refills the spinner from the local vehicle table, with a placeholder at position 0 and
 * a parallel id array, and rereads the user id. The send button validates the form, reformats the
 * mileage, builds the JSON request and passes it to WebServiceTask. The reply comes back through
 * onResponse to handleResponse, which shows a thank-you or an error dialog.
 */
package com.velverex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.InputValidator;
import app.dealer.MessageDialog;
import app.dealer.NumberFormatter;
import app.dealer.TextCapitalizer;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyVehicleQuote extends BaseActivity implements View.OnClickListener, WebServiceTask.ResponseListener {

	Spinner vehicleSpinner;
	EditText mileageField;
	private Button sendButton;
	private SharedPreferences prefs;

	private ArrayAdapter<String> vehicleAdapter;

	DealerDatabaseHelper dao;
	SQLiteDatabase db;
	private Cursor vehicleCursor;
	private Cursor profileCursor;

	Cursor vehicleDetailCursor;
	/**
	 * Indexed like the spinner: entry 0 stays null for the placeholder, and entry i holds the row
	 * id of the vehicle shown at position i.
	 */
	String[] vehicleIds;
	private String userId;
	private String location;
	private InputValidator validator;
	private Boolean mileageValid;

	/**
	 * These final fields have constant initializers, which is what lets them serve as case labels
	 * in handleResponse.
	 */
	private final int successCode = 0;
	private final int errorCode = 2;
	private Button homeButton;
	private Button backButton;
	private TextView titleView;
	private RelativeLayout headerLayout;
	private DealershipApplication app;
	NumberFormatter numberFormatter;
	TextCapitalizer formatter = new TextCapitalizer();

	private CrashHandler exceptionHandler;

	private String screenName;

	private void showThankYou() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(getResources().getString(R.string.thankyou));
		alert.setCancelable(false);
		alert.setMessage(getResources().getString(R.string.thankyou_quote));
		alert.setPositiveButton(getResources().getString(R.string.ok), new ThankYouListener(this));
		alert.create().show();
	}

	@Override
	public void onResponse(String response) {

		// A null or empty reply is dropped without any message.
		if (response != null) {
			if (!TextUtils.isEmpty(response)) {
				handleResponse(response);
			}
		}

	}

	public void loadVehicles() {

		List<String> list = new ArrayList<String>();
		vehicleCursor = dao.getVehicles(db);
		// One extra entry lines up the ids with the spinner positions after the placeholder.
		vehicleIds = new String[vehicleCursor.getCount() + 1];
		list.add(getResources().getString(R.string.select_vehicle));
		for (int i = 0; i < vehicleCursor.getCount(); i++) {

			if (vehicleCursor.moveToNext()) {
				// Vehicles are numbered from 1 in cursor order, giving labels like "#1 - "
				// followed by the model.
				list.add(getResources().getString(R.string.vehicle) + " #" + (i + 1) + " - "
						+ vehicleCursor.getString(vehicleCursor.getColumnIndex("model")));
				vehicleIds[(i + 1)] = (vehicleCursor.getLong(vehicleCursor.getColumnIndex("_id")) + "");
			}

		}

		vehicleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vehicleSpinner.setAdapter(vehicleAdapter);
	}

	public void handleResponse(String response) {
		try {
			JSONObject resultObj = new JSONObject(response);

			// Replies that carry a categories key are ignored here.
			if (!resultObj.has("categories")) {
				int code = Integer.parseInt(resultObj.getString("resultCode"));
				switch (code) {
					case successCode: {
						showThankYou();
						break;
					}

					case errorCode: {
						new MessageDialog(getBaseContext(), getResources().getString(R.string.error_occured));
						break;
					}

					// Result codes other than 0 and 2 show nothing.
					default:
						break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	
	public void onBackPressed() {
		
		DealershipApplication.clearCustomDimension();

		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {

		JSONObject jObject;

		switch (v.getId()) {

			case R.id.send:

				if (DealershipApplication.isNetworkAvailable(this)) {
					DealershipApplication.trackEvent("button_click", getResources().getString(R.string.send_clicked));
					String message = "";
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
							getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Commas and the Km suffix are stripped first, so text like "12,500 Km" is
					// validated as "12500".
					mileageValid = validator.validate(DealershipApplication.statusDone, mileageField.getText().toString().replace(",", "").replace("Km", "").trim());
					// Only the first problem is reported: a missing vehicle takes precedence over
					// the mileage message.
					if (vehicleSpinner.getSelectedItemPosition() == 0) {
						message = message + getResources().getString(R.string.please_check_select) + " "
								+ getResources().getString(R.string.vehicle);
					} else if (TextUtils.isEmpty(mileageField.getText().toString()) || !mileageValid) {
						message = message + getResources().getString(R.string.please_check) + " "
								+ getResources().getString(R.string.mileage);
					}

					if (TextUtils.isEmpty(message)) {
						jObject = new JSONObject();
						// The field is rewritten with the formatted number, and that formatted
						// text is what goes out as mileage below.
						mileageField.setText(numberFormatter.formatNumber(mileageField.getText()
								.toString()
								.replace(",", "")
								.replace("Km", "")
								.trim()));

						try {

							jObject.put("webservice", DealershipApplication.submitQuoteRequestAction);
							jObject.put("dealerId", getResources().getString(R.string.dealer_id));
							jObject.put("userId", userId);
							Calendar calendar = Calendar.getInstance();
							int year = calendar.get(Calendar.YEAR);
							int date = calendar.get(Calendar.DATE);
							int month = calendar.get(Calendar.MONTH);
							// Calendar.MONTH counts from 0, hence the + 1; month index 2 and day 5
							// give "3-5-" followed by the year.
							String dateText = (month + 1) + "-" + date + "-" + year;
							jObject.put("date", dateText);

							profileCursor = dao.getUserProfile(db, userId);
							if (profileCursor.getCount() > 0) {
								// Only the first profile row is used; if none exists the name,
								// phone and email keys are left out.
								if (profileCursor.moveToNext()) {
									jObject.put("firstName",
											profileCursor.getString(profileCursor.getColumnIndex("fname")));
									jObject.put("lastName",
											profileCursor.getString(profileCursor.getColumnIndex("lname")));
									jObject.put("phoneNumber",
											profileCursor.getString(profileCursor.getColumnIndex("phone")));
									jObject.put("email",
											profileCursor.getString(profileCursor.getColumnIndex("email")));

								}
							}
							// The validation above ensures the position is at least 1, so a real
							// id is parsed here.
							vehicleDetailCursor = dao.getVehicleById(db, Integer.parseInt(vehicleIds[vehicleSpinner.getSelectedItemPosition()]));
							if (vehicleDetailCursor.getCount() > 0) {
								if (vehicleDetailCursor.moveToNext()) {
									jObject.put("make",
											vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("make")));
									jObject.put("model",
											vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("model")));
									jObject.put("year",
											vehicleDetailCursor.getString(vehicleDetailCursor.getColumnIndex("year")));
								}
							}

							jObject.put("mileage", mileageField.getText().toString());

							location = prefs.getString("address", "");
							// Falls back to an empty string when no address has been saved.
							jObject.put("location", location);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A JSONException leaves only the fields put so far, and the request is
						// still sent.
						new WebServiceTask(this, MyVehicleQuote.this).execute(jObject.toString());
					} else {

						new MessageDialog(getBaseContext(), message);
					}

				} else {
					new MessageDialog(getBaseContext(), getResources().getString(R.string.no_internet));

				}

				break;
			case R.id.back:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
				setResult(RESULT_CANCELED);
				finish();
				break;

			case R.id.home:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
				setResult(RESULT_OK);
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.my_vehicle_quote);

		screenName = getResources().getString(R.string.vehicle_quote_info_screen);

		// Paired with clearCustomDimension in onBackPressed and onDestroy.
		DealershipApplication.setCustomDimension(screenName);

		app = (DealershipApplication) getApplicationContext();
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		titleView.setText(getResources().getString(R.string.my_quote));

		headerLayout.setBackgroundResource(R.drawable.top_bg_deal);

		app.applyFontToTextViews(new TextView[] { titleView });

		exceptionHandler = new CrashHandler(this);
		// Register handler for UncaughtExceptions.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		validator = new InputValidator();
		db = DealershipApplication.getDatabase(this);
		dao = DealershipApplication.getDbHelper(this);
		vehicleSpinner = (Spinner) findViewById(R.id.vehicle);
		mileageField = (EditText) findViewById(R.id.mileage);
		sendButton = (Button) findViewById(R.id.send);
		numberFormatter = new NumberFormatter();
		mileageField.setOnFocusChangeListener(new FocusFormatListener(this));

	}

	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();

		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// need to load all the vehicles from the database.
		this.loadVehicles();

		prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		// Read here rather than in onCreate, so a user id saved while the screen was away is
		// picked up.
		userId = prefs.getString("user_id", null);

		// need to set listers on buttons and spinner

		vehicleSpinner.setOnItemSelectedListener(new QuoteSpinnerListener(this));
		sendButton.setOnClickListener(this);

		super.onResume();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible.
		DealershipApplication.trackScreenView();
		
	}

}
