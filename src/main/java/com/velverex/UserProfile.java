/*
 * Shows and edits the user's account profile, keeping a local database row and a server copy in
 * step. initViews reads user_id from shared preferences and uses it to load any stored profile row
 * into the fields. The focus and key listeners normalise letter case as the user moves between
 * fields. The submit click validates the fields, builds profileBundle and a JSON request, and
 * sends the request through WebServiceTask. The reply reaches handleResponse through onResponse;
 * on success it updates or inserts the local row, using profileLoaded and the profileBundle left
 * by the submit, then closes the screen.
 */
package com.velverex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.InputValidator;
import app.dealer.MessageDialog;
import app.dealer.MessageDialog2;
import app.dealer.TextCapitalizer;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User profile activity
 */
public class UserProfile extends BaseActivity implements
		android.view.View.OnClickListener, OnFocusChangeListener, OnKeyListener,
		WebServiceTask.ResponseListener {
	private CrashHandler crashHandler;

	// Dao hndlr obj
	private DealerDatabaseHelper userRepository;
	/**
	 * Holds the rows stored for userId. Only the first row is read, in initViews.
	 */
	private Cursor profileCursor;
	private SQLiteDatabase database;
	private Intent intent;
	private DealershipApplication app;

	private TextCapitalizer textFormatter;
	private InputValidator validator;
	private SharedPreferences prefs;

	// Input fields
	private EditText firstNameInput, lastNameInput, phoneInput, addressInput,
			postalCodeInput, emailInput;

	// Buttons, Headers
	private Button cancelButton, submitButton, backButton, homeButton;
	private RelativeLayout headerLayout;
	private TextView titleView;
	// Variables
	private Bundle profileBundle;
	/**
	 * userId is null until an account exists. It chooses between the change and submit web-service
	 * actions, and whether userId is sent to the server at all.
	 */
	private String userId = null, notificationToken;
	/**
	 * Raw stored push setting; 0 means off and any other value means on, as pushNotiEnabled
	 * records.
	 */
	private int pushNotiSetting;
	private boolean pushNotiEnabled;

	/**
	 * Set when a stored profile row was loaded. It decides between update and insert in
	 * handleResponse.
	 */
	boolean profileLoaded = false;
	private String screenName;

	/**
	 * Hide the soft keyboard
	 */
	private void hideKeyboard() {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Must run after setContentView, because every view lookup here depends on the user_profile
	 * layout. Later handlers assume the fields, prefs, database and userId set here are ready.
	 */
	private void initViews() {
		intent =getIntent();
		app = (DealershipApplication) getApplicationContext();
		// Initialize header
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.account_info));
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		app.applyFontToButtons(backButton);
		headerLayout.setBackgroundResource(R.drawable.settings_top_bg);
		app.applyFontToTextViews(titleView);

		validator = new InputValidator();
		database = DealershipApplication.getDatabase(this);
		userRepository = DealershipApplication.getDbHelper(this);
		prefs = getSharedPreferences("com.ourisamnchevy", 0);

		// A missing user_id leaves userId null, which marks a first-time user in both the submit
		// path and the response path.
		userId = prefs.getString("user_id", null);
		// Defaults to 0 (push off) when the key has never been written.
		pushNotiSetting = prefs.getInt("push_noti", 0);
		pushNotiEnabled = pushNotiSetting != 0;

		profileCursor = userRepository.getUserProfile(database, userId);

		// Initialize fields
		firstNameInput = (EditText) findViewById(R.id.firstname);
		lastNameInput = (EditText) findViewById(R.id.lastname);
		phoneInput = (EditText) findViewById(R.id.phone);
		emailInput = (EditText) findViewById(R.id.email);
		addressInput = (EditText) findViewById(R.id.address);
		postalCodeInput = (EditText) findViewById(R.id.postalcode);
		// The postal code is the last field, so its soft keyboard shows a Done action.
		postalCodeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		submitButton = (Button) findViewById(R.id.submit);
		cancelButton = (Button) findViewById(R.id.cancel);
		textFormatter = new TextCapitalizer();

		// Only the name, email and address fields get focus formatting. Phone is left as typed,
		// and the postal code is upper-cased in onKey instead.
		firstNameInput.setOnFocusChangeListener(this);
		firstNameInput.requestFocus();
		lastNameInput.setOnFocusChangeListener(this);
		emailInput.setOnFocusChangeListener(this);
		addressInput.setOnFocusChangeListener(this);

		// Address and postal code both get key handling; see onKey for what each one does on
		// Enter.
		addressInput.setOnKeyListener(this);
		postalCodeInput.setOnKeyListener(this);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// getCount is checked first, so moveToNext only runs on a non-empty cursor, and the first
		// call lands on row 0. profileLoaded records that a successful submit must update this row
		// rather than insert a new one.
		if ((profileCursor.getCount() > 0) && (profileCursor.moveToNext())) {

			profileLoaded = true;

			firstNameInput.setText(profileCursor.getString(profileCursor
					.getColumnIndex("fname")));

			lastNameInput.setText(profileCursor.getString(profileCursor
					.getColumnIndex("lname")));

			phoneInput.setText(profileCursor.getString(profileCursor
					.getColumnIndex("phone")));

			emailInput.setText(profileCursor.getString(profileCursor
					.getColumnIndex("email")));

			addressInput.setText(profileCursor.getString(profileCursor
					.getColumnIndex("address")));

			postalCodeInput.setText(profileCursor.getString(profileCursor
					.getColumnIndex("zipcode")));

		}
	}

	/**
	 * Handle server response; handle success and store/update data in local
	 * database
	 */
	@Override
	public void onResponse(String response) {
		// A null response is dropped with no message shown, so the screen stays open for another
		// try.
		if (response != null) {
			handleResponse(response);
		}
	}

	/**
	 * Expects a JSON object that has a resultCode. Only code 0 changes anything. profileBundle
	 * must already have been built by a submit click, because both branches below write into it.
	 */
	public void handleResponse(String result) {
		int responseCode;

		try {
			MessageDialog2.logInfo("User Profile::", "userProfile onreceive: "
					+result);
			JSONObject resultJson = new JSONObject(result.trim());
			// getString coerces a numeric JSON value to text, so both "0" and 0 parse to 0 here.
			responseCode = Integer.parseInt(resultJson
					.getString("resultCode"));
			MessageDialog2.logDebug("User Profile Form:::::", "Response code : " + responseCode);

			// AccountInfo is marked as successful before the local row is touched, so it stays set
			// even if the database write fails.
			if (responseCode == 0) {
				prefs = getSharedPreferences("com.ourisamnchevy",
						0);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("AccountInfo", "Success");
				editor.commit();
				int accountResult = 0;

				// An existing row is updated, keyed by the stored userId. A new row is inserted
				// instead, keyed by the userId the server returned, and push_noti is set to 1,
				// which matches the push flag of true sent for new users.
				if (profileLoaded) {
					// account pre exists
					profileBundle.putString("user_id", userId);
					accountResult = userRepository.updateUserProfile(
							database, profileBundle);

				} else if (!profileLoaded) {
					// new acc
					editor.putString("user_id", userId);
					editor.commit();
					profileBundle.putString("user_id",
							resultJson.getString("userId"));
					accountResult = userRepository.insertUserProfile(database,
							profileBundle);
					editor.putInt("push_noti", 1);
					editor.commit();
				}

				// The database call must return exactly 1 to count as saved. The caller then gets
				// result code 2, and user_id is stored as the existing id, or the server's id for
				// a new user. A message is shown and the screen closes.
				if (accountResult == 1) {

					setResult(2, new Intent());

					if (userId != null) {

						editor.putString("user_id", userId);
					} else {
						String dbUserId = resultJson
								.getString("userId");
						editor.putString("user_id", dbUserId);
					}

					editor.commit();

					// The message is given the base context, not this activity, which finishes
					// straight after.
					new MessageDialog(getBaseContext(), getResources().getString(R.string.saved_success));

					editor.commit();
					finish();
				}

				else {
					// Any other result clears the stored user_id; the commit below writes that
					// change.
					editor.putString("user_id", null);

				}

				editor.commit();
			}

		} catch (JSONException e) {

			// A malformed reply only prints a stack trace, and the screen stays open.
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen that returns RESULT_OK closes this one as well, whatever the request
		// code.
		switch (resultCode) {
		case RESULT_OK:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the custom dimension set in onCreate before the default back handling finishes
		// the activity.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			hideKeyboard();
			finish();
			break;
		case R.id.submit:
			DealershipApplication.trackEvent(
					"button_click",
					getResources().getString(R.string.send_clicked));
			hideKeyboard();
			MessageDialog2.logDebug("User Profile::",
					"Inside The Submit On Click:::::::::");
			// Address and postal code are read here but not validated; they may be empty.
			String errorMessage = "", firstName, lastName, email, address, postalCode;
			int phoneNumberLength;
			String phoneNumber;
			firstName = firstNameInput.getText().toString().trim();
			lastName = lastNameInput.getText().toString().trim();

			phoneNumber = phoneInput.getText().toString().trim();

			phoneNumberLength = phoneNumber.length();

			email = emailInput.getText().toString().trim();
			address = addressInput.getText().toString().trim();
			postalCode = postalCodeInput.getText().toString().trim();

			// The checks form one else-if chain that stops at the first failing field, so
			// errorMessage holds at most one problem, in the order first name, last name, phone,
			// phone length, email.
			if (TextUtils.isEmpty(firstName)
					|| !validator.validate(
							DealershipApplication.pendingCount, firstName)) {
				errorMessage += getResources().getString(R.string.please_check)
						+ " "
						+ getResources().getString(R.string.invalid_fname);
			} else if (TextUtils.isEmpty(lastName)
					|| !validator.validate(
							DealershipApplication.pendingCount, lastName)) {
				errorMessage += getResources().getString(R.string.please_check)
						+ " "
						+ getResources().getString(R.string.invalid_lname);
			} else if (TextUtils.isEmpty(phoneNumber)
					|| !validator.validate(DealershipApplication.statusDone,
							phoneNumber)) {
				errorMessage += getResources().getString(R.string.please_check)
						+ " "
						+ getResources().getString(R.string.invalid_phone_no);
			} else if (phoneNumberLength < 5) {
				errorMessage += getResources()
						.getString(R.string.min_phone_no);
			} else if (TextUtils.isEmpty(email)) {
				errorMessage += getResources().getString(R.string.please_check)
						+ " " + getResources().getString(R.string.email);
			} else if (!validator.validate(DealershipApplication.statusPending,
					email)) {
				errorMessage += getResources().getString(R.string.invalid);
			}

			// An empty errorMessage means every check passed.
			if (TextUtils.isEmpty(errorMessage)) {

				// Without a network connection nothing is formatted or sent, and only the
				// no-internet message appears.
				if (DealershipApplication.isNetworkAvailable(this)) {

					// Make sure all fields are in correct format
					firstNameInput
							.setText(textFormatter.toTitleCase(firstName));
					lastNameInput.setText(textFormatter.toTitleCase(lastName));
					emailInput.setText(email.toLowerCase());
					addressInput.setText(textFormatter.toTitleCase(address));

					// An empty postal code is left exactly as typed.
					if (!TextUtils.isEmpty(postalCode)) {
						postalCodeInput.setText(postalCode.toUpperCase());
					}

					// The bundle is read back from the fields after they were normalised, so it
					// holds title-cased names and address, lower-cased email and an upper-cased
					// postal code. handleResponse adds user_id to it later and saves it.
					profileBundle = new Bundle();
					profileBundle
							.putString("fname",
									firstNameInput
											.getText()
											.toString()
											);
					profileBundle
							.putString("lname",
									lastNameInput.getText()
											.toString()
											);
					profileBundle
							.putString("phone", phoneInput
									.getText().toString()
									);
					profileBundle
					.putString("email", emailInput
							.getText().toString()
							);
					profileBundle.putString("address",
							addressInput.getText()
									.toString()
									);
					profileBundle.putString("zipcode",
							postalCodeInput.getText()
									.toString()
									);
					profileBundle
							.putInt("pushNotiFlag",
									pushNotiSetting);

					// Email and address are kept in preferences before the request goes out, so
					// they stay stored whatever the server replies.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("emailval",
							emailInput.getText().toString());
					editor.commit();
					editor.putString("address",
							addressInput.getText().toString());
					editor.commit();

					JSONObject jsonAccount = new JSONObject();
					try {

						// An existing user gets the change action and the stored push setting. A
						// new user gets the submit action with push forced on, matching the
						// push_noti value of 1 that handleResponse writes for new accounts.
						if (userId != null) {
							jsonAccount.put("webservice",
									DealershipApplication.changePersonalProfileAction);
							jsonAccount.put("pushNotifFlag", this.pushNotiEnabled);
						}

						else {
							jsonAccount
									.put("webservice",
											DealershipApplication.submitPersonalProfileAction);
							jsonAccount.put("pushNotifFlag", true);
						}

						jsonAccount
								.put("dealerId",
										getResources()
												.getString(R.string.dealer_id));

						// Only existing users send userId; for a new account the server's reply
						// supplies it, and handleResponse reads it back.
						if (userId != null) {
							jsonAccount.put("userId", userId);
						}

						jsonAccount
								.put("firstName", firstNameInput
										.getText().toString());
						jsonAccount.put("lastName", lastNameInput
								.getText().toString());
						jsonAccount
								.put("phoneNumber", phoneInput
										.getText().toString());
						jsonAccount.put("email", emailInput
								.getText().toString());
						jsonAccount.put("address",
								addressInput.getText().toString());
						jsonAccount.put("postalCode",
								postalCodeInput.getText()
										.toString());

						jsonAccount.put("userName", "");
						jsonAccount.put("password", "");
						// The token may be null, and org.json's put removes the key when it is
						// given null, so the request then has no token field.
						notificationToken = prefs.getString(
								"notification_token", null);
						jsonAccount
								.put("device",
										"Android");
						jsonAccount.put("token",
								notificationToken);

					} catch (JSONException e) {

						// A JSON error only prints a stack trace; the request below still goes out
						// with whatever keys were added before the error.
						e.printStackTrace();
					}

					if (phoneNumberLength >= 5) {
						// Sent asynchronously with this activity as the listener, so the reply
						// comes back through onResponse.
						new WebServiceTask(this, this).execute(jsonAccount.toString());

					} else {

						new MessageDialog(this, getResources()
								.getString(R.string.min_phone_no));
					}

				}

				else {
					new MessageDialog(this, getResources().getString(R.string.no_internet));
				}

			} else {
				new MessageDialog(this, errorMessage);
			}

			break;
		// Back reports RESULT_CANCELED. Home sets the search preference and reports RESULT_OK, so
		// screens that close on RESULT_OK, like onActivityResult here, close too.
		case R.id.back:
			DealershipApplication.trackEvent(
					"button_click",
					getResources().getString(R.string.back_clicked));
			hideKeyboard();
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			DealershipApplication.trackEvent(
					"button_click",
					getResources().getString(R.string.home_clicked));
			hideKeyboard();
			DealershipApplication.putBooleanPreference("search", true);
			setResult(RESULT_OK);
		    finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_profile);
		this.getWindow().setBackgroundDrawable(getResources().
				  getDrawable(R.drawable.central_bg));
		screenName = getResources().getString(R.string.user_profile_screen);
		DealershipApplication.setCustomDimension(screenName);
		// Installs the crash handler as the default handler for uncaught exceptions on every
		// thread of the process.
		crashHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		// Called after setContentView, because initViews looks up views from this layout.
		initViews();
	}

	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	/**
	 * Format input fields on losing focus
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText inputField;
		// A field is only rewritten when it loses focus and is not empty: names and address become
		// title case, and email becomes lower case.
		switch (v.getId()) {
		case R.id.address:
			if (!hasFocus && !TextUtils.isEmpty(addressInput.getText().toString())) {

				inputField = addressInput;
				inputField.setText(textFormatter.toTitleCase(inputField
						.getText().toString()));
			}

			break;
		case R.id.email:
			if (!hasFocus && !TextUtils.isEmpty((emailInput.getText().toString()))) {
				inputField = emailInput;
				inputField.setText(inputField
						.getText().toString().toLowerCase());
			}
			break;
		case R.id.lastname:
			if (!hasFocus
					&& !TextUtils.isEmpty(lastNameInput.getText()
							.toString())) {
				inputField = lastNameInput;
				inputField.setText(textFormatter.toTitleCase(inputField
						.getText().toString()));
			}
			break;
		case R.id.firstname:
			if (!hasFocus
					&& !TextUtils.isEmpty(firstNameInput.getText()
							.toString())) {
				inputField = firstNameInput;
				inputField.setText(textFormatter.toTitleCase(inputField
						.getText().toString()));
			}
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.address:
			// Enter on the address field moves focus to the postal code only once the text spans
			// five or more lines. Below that, the key still goes on to its default handling.
			if ((keyCode == KeyEvent.KEYCODE_ENTER)
					&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
				EditText editbox = (EditText) v;

				if (editbox.getLineCount() >= 5) {
					postalCodeInput.requestFocus();
				}
			}
			break;
		case R.id.postalcode:
			// When this condition holds and Shift is not held, a non-empty postal code is
			// upper-cased in place.
			if (((keyCode == EditorInfo.IME_ACTION_SEARCH)
					|| (keyCode == EditorInfo.IME_ACTION_DONE) || ((event
					.getAction() == KeyEvent.ACTION_DOWN) && (event
					.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
					&& !event.isShiftPressed()) {
				if (!TextUtils.isEmpty(postalCodeInput.getText().toString())) {
					postalCodeInput.setText(postalCodeInput.getText()
							.toString().toUpperCase());
				}
			}
			break;
		}
		// Returning false lets every key go on to its default handling, even after the code above
		// has acted on it.
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

}
