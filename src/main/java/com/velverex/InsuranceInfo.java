/*
 * Edits the user's insurance details, sending them to a web service first and saving them to the
 * local database only after the service reports success. onCreate reads the stored user id and
 * fills the five fields from the local profile row. onClick validates phone and email, copies the
 * fields into both a Bundle of local column values and a JSON request, and starts a WebServiceTask
 * with this activity as listener. The Bundle is kept in a field because handleResponse, called
 * back through onResponse, writes it to the database: an update when a user id was already stored,
 * or else an insert under the id the service returned.
 */
package com.velverex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.InputValidator;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;
import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InsuranceInfo extends BaseActivity implements OnClickListener, ResponseListener {

	private EditText vendorEdit;
	private EditText policyNumberEdit;
	private EditText agentNameEdit;
	private EditText agentPhoneEdit;
	private EditText agentEmailEdit;
	private Button updateButton;
	private Button backButton;
	private Button homeButton;
	private InputValidator validator;
	private Bundle insuranceValues;
	private Context context;
	private DealerDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Cursor cursor;
	private SharedPreferences prefs;
	private String userId;
	private TextView titleText;
	private RelativeLayout headerLayout;
	private CrashHandler crashHandler;
	private String screenName;
	/**
	 * The resultCode that lets the local save run; any other code is ignored and no message is
	 * shown.
	 */
	private final int successCode = 0;

	@Override
	public void onResponse(String response) {
		// A null or empty reply is dropped and nothing is shown to the user.
		if (response != null && !TextUtils.isEmpty(response))
			handleResponse(response);
	}

	public void handleResponse(String response) {
		try {
			int code;
			JSONObject jobj = new JSONObject(response);
			// resultCode arrives as a string, for example "0", and is parsed to an int before the
			// comparison.
			code = Integer.parseInt(jobj.getString("resultCode"));
			if (code == successCode) {
				int flag;
				Editor editor = prefs.edit();
				// Committed at once, before the database write, so it stays set even if that write
				// fails.
				editor.putString("AccountInfo", "Success");
				editor.commit();
				// A non-null userId means a profile was saved before, so that row is updated.
				// Otherwise the id returned by the service is used for a new insert.
				if (userId != null) {
					insuranceValues.putString("userId", userId);
					flag = dbHelper.updateInsurance(database, insuranceValues);
					} else {
						insuranceValues.putString("userId", jobj.getString("userId"));
						flag = dbHelper.insertInsurance(database, insuranceValues);
						// Set only on a first insert; a later commit writes it.
						editor.putInt("push_noti", 1);
					}
					// A flag of 1 counts as a successful write; any other value takes the else
					// branch.
					if (flag == 1) {
						editor.putString("user_id", ((userId != null) ? userId : jobj.getString("userId")));
					new MessageDialog(getBaseContext(), getResources().getString(R.string.saved_success));
					editor.commit();
					// When the launching intent set initial_screen to true, Main is started before
					// this screen finishes; otherwise finishing returns to the caller.
					if (this.getIntent().getBooleanExtra("initial_screen", false)) {
						startActivity(new Intent(getBaseContext(), Main.class));
					}
					finish();
					} else {
						// Putting null for a key in an editor removes that key, so a failed write
						// leaves no stored user id.
						editor.putString("user_id", null);
				}
				// This commit writes the push_noti flag or the user_id removal on the paths that
				// reach it.
				editor.commit();
			}
		} catch (JSONException e) {
			// Bad JSON, or a missing resultCode or userId key, ends here with only a stack trace.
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
		JSONObject object = null;
		switch (v.getId()) {
		case R.id.update:
			// An empty phone skips the phone checks. A phone that is not empty needs at least five
			// characters and must not match INVALID_PHONE_PATTERN. Email is checked against
			// EMAIL_PATTERN only when it is not empty. Example: phone "1234" fails with
			// min_phone_no, whatever the email.
			if (agentPhoneEdit.getText().toString().length() == 0) {
				if (agentEmailEdit.getText().length() == 0) {
					// Bundle keys are the local column names that onCreate reads back. The Bundle
					// is kept in a field so handleResponse can write it after the reply. In this
					// branch it is built before the network check.
					insuranceValues = new Bundle();
					insuranceValues.putString("vendor", vendorEdit.getText().toString());
					insuranceValues.putString("policy_number", policyNumberEdit.getText().toString());
					insuranceValues.putString("agent_name", agentNameEdit.getText().toString());
					insuranceValues.putString("agent_no", agentPhoneEdit.getText().toString());
					insuranceValues.putString("agent_email", agentEmailEdit.getText().toString());
					object = new JSONObject();
					try {
						// userId is sent only when one is stored, so a first save leaves it out
						// and reads the id from the reply.
						object.put("dealerId", getResources().getString(R.string.dealer_id));
						if (userId != null) {
							object.put("userId", userId);
						}
						object.put("webservice", "submitInsuranceProfile");
						object.put("InsuranceVendor", vendorEdit.getText().toString());
						object.put("InsurancePolicyNo", policyNumberEdit.getText().toString());
						object.put("InsuranceAgentName", agentNameEdit.getText().toString());
						object.put("InsuranceAgentPhone", agentPhoneEdit.getText().toString());
						object.put("InsuranceAgentEmail", agentEmailEdit.getText().toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// When offline the request is not sent, and the Bundle built above is never
					// written.
					if(DealershipApplication.isNetworkAvailable(this)){
					new WebServiceTask(context, this).execute(object.toString());
					}else{
						new MessageDialog(this, getResources().getString(R.string.no_internet));
					}
				} else if (agentEmailEdit.getText().length() > 0) {
					if (validator.validate(DealershipApplication.EMAIL_PATTERN, agentEmailEdit.getText().toString())) {
						insuranceValues = new Bundle();
						insuranceValues.putString("vendor", vendorEdit.getText().toString());
						insuranceValues.putString("policy_number", policyNumberEdit.getText().toString());
						insuranceValues.putString("agent_name", agentNameEdit.getText().toString());
						insuranceValues.putString("agent_no", agentPhoneEdit.getText().toString());
						insuranceValues.putString("agent_email", agentEmailEdit.getText().toString());
						object = new JSONObject();
						try {
							object.put("dealerId", getResources().getString(R.string.dealer_id));
							if (userId != null) {
								object.put("userId", userId);
							}
							object.put("webservice", "submitInsuranceProfile");
							object.put("InsuranceVendor", vendorEdit.getText().toString());
							object.put("InsurancePolicyNo", policyNumberEdit.getText().toString());
							object.put("InsuranceAgentName", agentNameEdit.getText().toString());
							object.put("InsuranceAgentPhone", agentPhoneEdit.getText().toString());
							object.put("InsuranceAgentEmail", agentEmailEdit.getText().toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if(DealershipApplication.isNetworkAvailable(this)){
						new WebServiceTask(context, this).execute(object.toString());
						}else{
							new MessageDialog(this, getResources().getString(R.string.no_internet));
						}
					} else {
						// An invalid email shows a message and sends nothing.
						new MessageDialog(getBaseContext(), "Enter a valid  Agent Email");
					}
				}
			} else if (agentPhoneEdit.getText().toString().length() >= 5) {
				// the phone number is accepted when it does not match this pattern
				if (!validator.validate(DealershipApplication.INVALID_PHONE_PATTERN, agentPhoneEdit.getText().toString())) {
					if (agentEmailEdit.getText().length() == 0) {
						// In the branches with a phone, the network is checked before the Bundle
						// is built and again before sending. When offline, the outer check shows
						// no_internet.
						if(DealershipApplication.isNetworkAvailable(this)){
						insuranceValues = new Bundle();
						insuranceValues.putString("vendor", vendorEdit.getText().toString());
						insuranceValues.putString("policy_number", policyNumberEdit.getText().toString());
						insuranceValues.putString("agent_name", agentNameEdit.getText().toString());
						insuranceValues.putString("agent_no", agentPhoneEdit.getText().toString());
						insuranceValues.putString("agent_email", agentEmailEdit.getText().toString());
						object = new JSONObject();
						try {
							object.put("dealerId", getResources().getString(R.string.dealer_id));
							if (userId != null) {
								object.put("userId", userId);
							}
							object.put("webservice", "submitInsuranceProfile");
							object.put("InsuranceVendor", vendorEdit.getText().toString());
							object.put("InsurancePolicyNo", policyNumberEdit.getText().toString());
							object.put("InsuranceAgentName", agentNameEdit.getText().toString());
							object.put("InsuranceAgentPhone", agentPhoneEdit.getText().toString());
							object.put("InsuranceAgentEmail", agentEmailEdit.getText().toString());
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if(DealershipApplication.isNetworkAvailable(this)){
						new WebServiceTask(context, this).execute(object.toString());
						}else{
							new MessageDialog(this, getResources().getString(R.string.no_internet));
						}
					}else{
						new MessageDialog(this, getResources().getString(R.string.no_internet));
					}
					} else if (agentEmailEdit.getText().length() > 0) {
						if (validator.validate(DealershipApplication.EMAIL_PATTERN, agentEmailEdit.getText().toString())) {
							if(DealershipApplication.isNetworkAvailable(this)){
							insuranceValues = new Bundle();
							insuranceValues.putString("vendor", vendorEdit.getText().toString());
							insuranceValues.putString("policy_number", policyNumberEdit.getText().toString());
							insuranceValues.putString("agent_name", agentNameEdit.getText().toString());
							insuranceValues.putString("agent_no", agentPhoneEdit.getText().toString());
							insuranceValues.putString("agent_email", agentEmailEdit.getText().toString());
							object = new JSONObject();
							try {
								object.put("dealerId", getResources().getString(R.string.dealer_id));
								if (userId != null) {
									object.put("userId", userId);
								}
								object.put("webservice", "submitInsuranceProfile");
								object.put("InsuranceVendor", vendorEdit.getText().toString());
								object.put("InsurancePolicyNo", policyNumberEdit.getText().toString());
								object.put("InsuranceAgentName", agentNameEdit.getText().toString());
								object.put("InsuranceAgentPhone", agentPhoneEdit.getText().toString());
								object.put("InsuranceAgentEmail", agentEmailEdit.getText().toString());
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if(DealershipApplication.isNetworkAvailable(this)){
							new WebServiceTask(context, this).execute(object.toString());
							}else{
								new MessageDialog(this, getResources().getString(R.string.no_internet));
							}
							}else{
								new MessageDialog(this, getResources().getString(R.string.no_internet));
							}
						} else {
							new MessageDialog(getBaseContext(), "Enter a valid  Agent Email");
						}
					}
				} else {
						// Reached when a phone of five or more characters matches
						// INVALID_PHONE_PATTERN.
						new MessageDialog(getBaseContext(), "Enter a valid Phone No");
					}
				} else {
					// Reached when a phone has one to four characters, e.g. "1234".
					new MessageDialog(getBaseContext(), getResources().getString(R.string.min_phone_no));
				}
				break;
			case R.id.home:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
				// RESULT_OK lets a caller that unwinds on OK close as well; back returns
				// RESULT_CANCELED instead.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.back:
				DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insurance_info);
		context = this;
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.settings_top_bg);
		screenName = getResources().getString(R.string.insurance_info_screen);
		DealershipApplication.setCustomDimension(screenName);

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(getResources().getString(R.string.insurance_info));

		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);

		crashHandler = new CrashHandler(this);
		// Sets the process-wide default handler for uncaught exceptions, replacing any handler set
		// earlier.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		vendorEdit = (EditText) findViewById(R.id.policy_vendor);
		policyNumberEdit = (EditText) findViewById(R.id.policy_no);
		// Policy numbers are capitalised on every character, vendor and agent names on each word.
		policyNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		agentNameEdit = (EditText) findViewById(R.id.agent_name);
		agentPhoneEdit = (EditText) findViewById(R.id.agent_phone);
		agentEmailEdit = (EditText) findViewById(R.id.agent_mail);
		updateButton = (Button) findViewById(R.id.update);
		policyNumberEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		vendorEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		agentNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

		database = DealershipApplication.getDatabase(context);
		dbHelper = DealershipApplication.getDbHelper(context);

		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		// null when no id has been stored yet. It decides whether the request carries userId and
		// whether handleResponse updates or inserts.
		userId = prefs.getString("user_id", null);

		// Fills the fields from the first profile row if one exists; with no row the fields start
		// empty.
		cursor = dbHelper.getUserProfile(database, userId);
		if (cursor.getCount() > 0 && cursor.moveToNext()) {
			vendorEdit.setText(cursor.getString(cursor.getColumnIndex("vendor")));
			policyNumberEdit.setText(cursor.getString(cursor.getColumnIndex("policy_number")));
			agentNameEdit.setText(cursor.getString(cursor.getColumnIndex("agent_name")));
			agentPhoneEdit.setText(cursor.getString(cursor.getColumnIndex("agent_no")));
			agentEmailEdit.setText(cursor.getString(cursor.getColumnIndex("agent_email")));
		}
		// The validator is created before the update listener is attached, so onClick never finds
		// it null.
		validator = new InputValidator();
		updateButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

}
