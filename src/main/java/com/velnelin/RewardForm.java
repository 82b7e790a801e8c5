/*
 * Runs the reward-points login: it checks the entered username and password, posts them to the
 * reward points service, and on a complete reply caches the member data and credentials in shared
 * preferences before opening PointView. The same preferences hold a remember flag; when it is set,
 * onCreate fills both fields from the stored username and the opened sealed password. Replies that
 * are not a JSON object count as failed attempts, with a login-failed alert from the third one on.
 * Other buttons open the first-time and enrol links with ACTION_VIEW, or go back.
 */
package com.velnelin;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.InputValidator;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.payment.SecretPrefs;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardForm extends BaseActivity implements WebServiceTask.ResponseListener,
		View.OnClickListener {
	private DealershipApplication app;
	private Button submitButton, firstTimeButton, enrollButton, backButton,
			homeButton;
	EditText usernameField;
	private EditText passwordField;
	private CheckBox rememberCheck;
	private InputValidator validator;
	private RelativeLayout header;
	private TextView titleView;
	private SharedPreferences prefs;
	/**
	 * One editor serves the whole activity, shared by the login handler and the remember check
	 * box; each of those paths commits on its own.
	 */
	private SharedPreferences.Editor prefsEditor;
	private boolean rememberMe;
	private JSONObject responseJson;
	/**
	 * Counts replies that failed to parse during this activity's life; it starts again at zero
	 * whenever the form is recreated.
	 */
	private int failedAttempts = 0;
	private String lastError = "-1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reward_form);
		DealershipApplication.setCustomDimension(getResources().getString(
				R.string.rewards_form_screen));
		app = (DealershipApplication) getApplicationContext();
		prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		validator = new InputValidator();
		header = (RelativeLayout) findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.GONE);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		header.setBackgroundResource(R.drawable.top_bg_rewardpoints);
		app.applyFontToTextViews(titleView, backButton);
		usernameField = (EditText) findViewById(R.id.username);
		passwordField = (EditText) findViewById(R.id.password);
		submitButton = (Button) findViewById(R.id.submit);
		firstTimeButton = (Button) findViewById(R.id.txtFirstTimeUser);
		enrollButton = (Button) findViewById(R.id.enroll);
		submitButton.setOnClickListener(this);
		firstTimeButton.setOnClickListener(this);
		enrollButton.setOnClickListener(this);
		rememberCheck = (CheckBox) findViewById(R.id.checkSave);
		rememberCheck.setOnClickListener(this);
		usernameField
				.setOnFocusChangeListener(new RewardFormFocusListener(this));
		titleView.setText(getResources().getString(
				R.string.heading_rewardpoints));
		rememberMe = prefs.getBoolean("remember", false);
		if (rememberMe) {
			usernameField.setText(prefs.getString("username", ""));
			// The password is stored sealed, so it is opened with SecretPrefs.open before being
			// shown.
			passwordField.setText(SecretPrefs.open(prefs.getString("password", ""), ""));
			rememberCheck.setChecked(true);
		} else {
			rememberCheck.setChecked(false);
		}
	}

	/**
	 * Checks run in order and stop at the first failure: empty username, a username passing
	 * neither InputValidator check 2 nor check 3, empty password, then no network; each shows its
	 * own message.
	 */
	private void submitLogin() {
		String userName = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			new MessageDialog(getBaseContext(), getResources().getString(
					R.string.enter_uname_pass));
		} else if (!(validator.validate(2, userName) || validator
				.validate(3, userName))) {
			new MessageDialog(getBaseContext(), getResources().getString(
					R.string.enter_validemail));
		} else if (TextUtils.isEmpty(password)) {
			new MessageDialog(getBaseContext(), getResources().getString(
					R.string.enter_password));
		} else if (DealershipApplication.isNetworkAvailable(this)) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("DealershipID", "63"));
			nameValuePairs.add(new BasicNameValuePair("Username",
					usernameField.getText().toString().trim()));
			// The password is sent untrimmed, exactly as typed; the trim above serves only the
			// emptiness check, and handleLoginResponse seals the same untrimmed text.
			nameValuePairs.add(new BasicNameValuePair("Password",
					passwordField.getText().toString()));
			new WebServiceTask(this, this, nameValuePairs,
					DealershipApplication.rewardPointsUrl).execute();
		} else {
			new MessageDialog(getBaseContext(), getResources().getString(
					R.string.no_internet));
		}
	}

	@Override
	public void onResponse(String result) {
		if (result != null
				&& (!TextUtils.isEmpty(result) || !result
						.equalsIgnoreCase("null"))) {
			handleLoginResponse(result);
		}
	}

	/**
	 * A reply counts as a login only when it is a JSON object carrying all six member keys; an
	 * object missing any of them is ignored without a message.
	 */
	public void handleLoginResponse(String response) {
		try {
			responseJson = new JSONObject(response);
			if (responseJson.has("FirstName") && responseJson.has("LastName")
					&& responseJson.has("Points") && responseJson.has("MemberID")
					&& responseJson.has("MemberSince") && responseJson.has("UID")) {
				String userName = usernameField.getText().toString();
				prefsEditor.putString("uid", responseJson.getString("UID"));
				prefsEditor.putString("username", userName.trim());
				prefsEditor.putString("password",
						SecretPrefs.seal(passwordField.getText().toString()));
				prefsEditor.putString("rewardjson", responseJson.toString());
				// commit writes synchronously, so PointView already finds rewardjson when its
				// initViews reads it.
				prefsEditor.commit();
				Intent intent = new Intent(getBaseContext(), PointView.class);
				startActivityForResult(intent, 111);
				// The form finishes right after starting PointView; PointView's logout button
				// opens a new RewardForm.
				finish();
			}
		} catch (JSONException e) {
			// Worked count: the first and second unparsable replies show the retry message; from
			// the third on, failedAttempts is above 2 and the login-failed alert appears instead.
			if (this.lastError == "-1") {
				failedAttempts++;
				if (failedAttempts <= 2) {
					new MessageDialog(getBaseContext(), getResources()
							.getString(R.string.enter_correct_uname_pass));
				} else {
					AlertDialog alert = new AlertDialog.Builder(this).create();
					alert.setTitle(getResources().getString(
							R.string.login_failed));
					alert.setMessage(getResources().getString(
							R.string.login_attempts_failed));
					alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
							new RewardFormDialogListener(this));
					alert.show();
				}
			} else
				e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Mirrors PointView: a RESULT_OK from the screen started with 111 closes this one with
		// RESULT_OK.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.submit:
			submitLogin();
			break;
		case R.id.txtFirstTimeUser:
			if (DealershipApplication.isNetworkAvailable(this)) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.first_time_login)));
				startActivity(intent);
			} else {
				new MessageDialog(getBaseContext(), getResources().getString(
						R.string.no_internet));
			}
			break;
		case R.id.enroll:
			if (DealershipApplication.isNetworkAvailable(this)) {
				intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.enroll_url)));
				startActivity(intent);
			} else {
				new MessageDialog(getBaseContext(), getResources().getString(
						R.string.no_internet));
			}
			break;
		case R.id.home:
			onBackPressed();
			break;
		// The remember flag is set only when both fields hold non-blank text; otherwise the box is
		// unchecked again. Unchecking clears the flag. Either way the flag is committed at once,
		// while the credentials themselves are stored only after a successful login.
		case R.id.checkSave:
			if (((CheckBox) view).isChecked()) {
				if (usernameField.getText().toString().trim().length() > 0
						&& passwordField.getText().toString().trim().length() > 0) {
					new MessageDialog(this,
							getString(R.string.user_name_saved));
					prefsEditor.putBoolean("remember", true);
				} else {
					new MessageDialog(this,
							getString(R.string.enter_correct_uname_pass));
					rememberCheck.setChecked(false);
				}
			} else {
				prefsEditor.putBoolean("remember", false);
			}
			prefsEditor.commit();
			break;
		}
	}
}
