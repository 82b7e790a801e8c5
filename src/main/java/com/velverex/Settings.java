/*
 * Settings hub that opens the profile, driver, insurance, vehicle and privacy-policy screens and
 * holds the push-notification and Twitter toggles. onCreate calls initViews, which binds views and
 * restores the user id, push status and Twitter status from shared preferences. onClick starts
 * child screens for a result with request code 2 (user profile), 111 (other screens) or 1005
 * (Twitter sign-in). onActivityResult then either refreshes local state or finishes with
 * RESULT_OK. A web-service reply to a pending profile save reaches handleSaveResponse, which
 * updates the database and the push preference. onResume re-reads preferences so the checkboxes
 * match what child screens changed.
 */
package com.velverex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.tools.MyWebView;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class Settings extends BaseActivity implements View.OnClickListener,
		WebServiceTask.ResponseListener {

	Context context;
	private Activity activity;
	SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	WebServiceTask.ResponseListener responseListener;
	String userId;
	private final String googleAccountType = "com.google";
	private final String[] syncFilters = new String[] { "service_mail" };

	Bundle params;
	SQLiteDatabase database;
	DealerDatabaseHelper dbHelper;

	int pushStatus;
	boolean pushEnabled;

	private Cursor vehicleCursor;
	Cursor lastCursor;

	private DealershipApplication app;
	private RelativeLayout userProfileLayout = null;
	private RelativeLayout vehicleProfileLayout = null;

	private RelativeLayout driverInfoLayout = null;
	private RelativeLayout insuranceInfoLayout = null;

	private RelativeLayout policyLayout = null;
	private String privacyUrl;
	private TextView title, tvPrivacyPolicy;
	private RelativeLayout topHeader;
	private Button homeButton;

	CheckBox cbpushnoti;
	private CrashHandler exceptionHandler;
	private String screenInfo;

	private CheckBox cbTwitter;
	/**
	 * Static so the token made in onClick is still available when case 1005 of onActivityResult
	 * exchanges it, even if a different instance of this activity handles the result.
	 */
	private static RequestToken requestToken;

	/**
	 * handleSaveResponse acts only while this is 1 and sets it back to 0 after a success code.
	 */
	int pendingSave = 0;
	int saveComplete = 1;
	private boolean connectingTwitter = false;
	private boolean waitingForResult = false;

	private void initViews() {
		app = (DealershipApplication) getApplicationContext();
		userProfileLayout = (RelativeLayout) findViewById(R.id.user_profile);
		vehicleProfileLayout = (RelativeLayout) findViewById(R.id.vehicle_profile);
		try {
			// Up to Gingerbread the policy is set through reflection with detectAll and
			// penaltyLog. Above it a permitAll policy is installed, so network calls on the main
			// thread, such as the Twitter token requests in onClick and onActivityResult, are not
			// rejected.
			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD) {
				Class strictMode = Class.forName("android.os.StrictMode", true,
						Thread.currentThread().getContextClassLoader());
				Class threadPolicy = Class.forName(
						"android.os.StrictMode$ThreadPolicy", true,
						Thread.currentThread().getContextClassLoader());
				Class threadPolicyBuilder = Class
						.forName("android.os.StrictMode$ThreadPolicy$Builder",
								true, Thread.currentThread()
										.getContextClassLoader());
				Method setThreadPolicyMethod = strictMode.getMethod(
						"setThreadPolicy", threadPolicy);
				Method detectAll = threadPolicyBuilder
						.getMethod("detectAll");
				Method penaltyLog = threadPolicyBuilder
						.getMethod("penaltyLog");

				Method build = threadPolicyBuilder.getMethod("build");
				Object threadPolicyBuilderInstance = threadPolicyBuilder
						.getConstructor().newInstance();
				// Chains the reflected calls as new Builder().detectAll().penaltyLog(), then
				// build() below.
				Object builderWithViolations = penaltyLog
						.invoke(detectAll
								.invoke(threadPolicyBuilderInstance));
				Object policy = build.invoke(builderWithViolations);
				// setThreadPolicy is static, so the receiver passed to invoke is ignored.
				setThreadPolicyMethod.invoke(strictMode, policy);
			} else if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		policyLayout = (RelativeLayout) findViewById(R.id.policy);

		privacyUrl = "https://www.dealership.example/privacy/";

		// The policy row is shown only when a privacy URL is set; otherwise it is hidden.
		if (privacyUrl != null && !TextUtils.isEmpty(privacyUrl)) {
			policyLayout.setVisibility(View.VISIBLE);
		} else {
			policyLayout.setVisibility(View.GONE);
		}

		cbpushnoti = (CheckBox) findViewById(R.id.pushNotiCheck);
		cbTwitter = (CheckBox) findViewById(R.id.twitterCheck);
		cbTwitter.setOnClickListener(this);
		driverInfoLayout = (RelativeLayout) findViewById(R.id.driver_info);
		insuranceInfoLayout = (RelativeLayout) findViewById(R.id.insurance_info);

		topHeader = (RelativeLayout) findViewById(R.id.mainheader);

		title = (TextView) findViewById(R.id.title);

		tvPrivacyPolicy = (TextView) findViewById(R.id.privacypolicy);
		SpannableString str = new SpannableString(tvPrivacyPolicy.getText().toString());
		// Underlines the whole label by spanning from 0 to its full length.
		str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
		tvPrivacyPolicy.setText(str);

		title.setText(getResources()
				.getString(R.string.customize));

		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);

		topHeader.setBackgroundResource(R.drawable.settings_top_bg);
		app.applyFontToTextViews(new TextView[] { title });

		context = this;
		activity = this;
		database = DealershipApplication.getDatabase(context);
		dbHelper = DealershipApplication.getDbHelper(context);

		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		userId = prefs.getString("user_id", null);
		pushStatus = prefs.getInt("push_noti", 0);
		responseListener = this;

		userId = prefs.getString("user_id", null);

		// push_noti is 1 for enabled and 0 or absent for disabled.
		if (pushStatus == 1) {
			cbpushnoti.setChecked(true);
		} else {
			cbpushnoti.setChecked(false);
		}

		// tw_status 1 means signed in: case 1005 sets it and logoutTwitter resets it to 0. This
		// line only ever checks the box, never unchecks it.
		if (prefs.getInt("tw_status", 0) == 1)
			cbTwitter.setChecked(true);
		vehicleCursor = dbHelper.getVehicles(database);
		policyLayout.setOnClickListener(this);
		driverInfoLayout.setOnClickListener(this);
		insuranceInfoLayout.setOnClickListener(this);
		userProfileLayout.setOnClickListener(this);
		cbpushnoti.setOnCheckedChangeListener(pushCheckListener);
		vehicleProfileLayout.setOnClickListener(this);
	}

	/**
	 * The same listener instance is reattached in onResume and on the user-profile result.
	 */
	public CompoundButton.OnCheckedChangeListener pushCheckListener = new PushToggleListener(this);

	/**
	 * Non-cancelable prompt shown when no user profile exists. The positive button opens the
	 * profile screen, and the negative one only dismisses.
	 */
	final void showCreateDialog(String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				Settings.this);
		builder.setTitle(getResources()
				.getString(R.string.welcome));

		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(getResources()
				.getString(R.string.create_now),
				new openUserProfileListener());

		builder.setNegativeButton(getResources()
				.getString(R.string.cancel),
				new cancelDialogListener());
		builder.create().show();
	}

	/**
	 * The only button closes this screen.
	 */
	final void showMessageDialog(String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				Settings.this);
		builder.setTitle(getResources().getString(R.string.message));

		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setNegativeButton(getResources().getString(R.string.ok),
				new messageOkListener());
		builder.create().show();
	}

	/**
	 * Cancelable; the positive button opens the system settings screen.
	 */
	final void showSettingsWarning(String message) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				Settings.this);
		builder.setTitle(getResources().getString(R.string.warning));

		builder.setCancelable(true);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.settings),
				new syncSettingsListener());

		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new settingsWarningCancelListener());
		builder.create().show();
	}

	@Override
	public void onResponse(String response) {
		if (response != null && !TextUtils.isEmpty(response))
			handleSaveResponse(response);
	}

	public void handleSaveResponse(String response) {

		try {
			JSONObject jObject = new JSONObject(response);
			int resultType = Integer.parseInt(jObject.getString("resultCode"));

			if (resultType == 0) {
				// A success reply that arrives while no save is pending is ignored. The profile
				// row is updated only with a stored userId; without one, result stays 0 and the
				// error message is shown.
				if (pendingSave == 1) {
					pendingSave = 0;
					int result = 0;
					if (userId != null) {
						params.putString("userId", userId);
						params.putString("user_id", userId);
						result = dbHelper.updateUserProfile(database, params);
					}

					SharedPreferences.Editor preferenceEditor;
					preferenceEditor = prefs.edit();
					// Only when updateUserProfile returns 1 is push_noti written, taken from the
					// checkbox at this moment: checked gives 1 and unchecked gives 0.
					if (result == 1) {

						if (cbpushnoti.isChecked())
							pushEnabled = true;
						else
							pushEnabled = false;

						if (pushEnabled == false) {
							preferenceEditor.putInt("push_noti", 0);
						} else {
							preferenceEditor.putInt("push_noti", 1);
						}

					} else {
						new MessageDialog(
								getBaseContext(),
								getResources()
										.getString(
												R.string.error_occured));

					}
					// Commits even on failure, when the editor holds no changes.
					preferenceEditor.commit();

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 2 is the user-profile screen. Unless the "search" flag is set, it reloads the user
		// id and push state. When the flag is set, it clears the flag and closes this screen with
		// RESULT_OK.
		switch (requestCode) {
		case 2:
			try {
				if (!(DealershipApplication
						.getBooleanPreference("search"))) {
					userId = prefs.getString("user_id", null);
					pushStatus = prefs.getInt("push_noti", 0);
					cbpushnoti = (CheckBox) findViewById(R.id.pushNotiCheck);
					cbpushnoti
							.setOnCheckedChangeListener(pushCheckListener);
					// This only checks the box when the status is 1; a status of 0 leaves the box
					// as it was.
					if (pushStatus == 1) {
						pushEnabled = true;
						cbpushnoti.setChecked(true);
					}

					if (cbpushnoti.isChecked()) {
						pushEnabled = true;
					} else {
						pushEnabled = false;
					}
				}else{
					DealershipApplication.putBooleanPreference("search", false);
					setResult(RESULT_OK);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Code 111 is any other child screen. It closes this screen with RESULT_OK when the child
		// returned OK or set the new_vehicle flag, clearing both flags first. Otherwise this
		// screen stays open.
		case 111:
			try {
				if (DealershipApplication
						.getBooleanPreference("new_vehicle") || resultCode == RESULT_OK) {
					DealershipApplication.putBooleanPreference("new_vehicle",
							false);
					DealershipApplication.putBooleanPreference("search", false);
					setResult(RESULT_OK);
				} else {
					return;
				}
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Code 1005 is the sign-in page. It returns the callback uri under "uri", and its
		// oauth_verifier parameter is exchanged with requestToken for an access token that is
		// stored in preferences. Any failure logs out and unchecks the box, and no data, as when
		// the page is left without signing in, also unchecks it.
		case 1005:
			try {
				if (data != null) {
					String verifier = Uri.parse(
							data.getStringExtra("uri")).getQueryParameter(
							"oauth_verifier");
					AccessToken accessToken = null;
					try {
						accessToken = DealershipApplication.twitter
								.getOAuthAccessToken(requestToken, verifier);
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("oauth_token", accessToken.getToken());
						editor.putString("oauth_token_secret",
								accessToken.getTokenSecret());
						editor.putInt("tw_status", 1);
						editor.commit();
						cbTwitter.setChecked(true);
						new MessageDialog(
								getBaseContext(),
								getResources().getString(
										R.string.tw_login_success)).show();
					} catch (Exception e) {
						e.printStackTrace();
						logoutTwitter();
						cbTwitter.setChecked(false);
						new MessageDialog(
								getBaseContext(),
								getResources().getString(
										R.string.tw_login_failed)).show();
					}
				} else {
					cbTwitter.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		// Cases that set mainIntent break to the shared startActivityForResult with code 111 at
		// the end. Cases that handle everything themselves return early.
		Intent mainIntent = null;

		switch (v.getId()) {

		case R.id.policy:
			if(DealershipApplication.isNetworkAvailable(this)){
				DealershipApplication
						.trackEvent(
								"Privacy Policy Clicked",
								getResources()
										.getString(
												R.string.privacy_policy_clicked));

				mainIntent = new Intent(Settings.this, MyWebView.class);
				mainIntent.putExtra("website", privacyUrl);
				mainIntent.putExtra("title", getResources()
						.getString(R.string.dealer_privacy_policy));
				mainIntent.putExtra("from", "tools");
			}else{
				new MessageDialog(Settings.this,getResources().getString(R.string.no_internet));
				return;
			}
			break;
		case R.id.driver_info:
			// The driver and insurance screens re-read user_id from preferences and need a profile
			// to exist.
			userId = prefs.getString("user_id", null);
			if (userId == null) {
				showCreateDialog(getResources()
						.getString(R.string.dont_user_profile));
				return;
			}
			mainIntent = new Intent(getBaseContext(), DriverInfo.class);
			break;

		case R.id.insurance_info:
			userId = prefs.getString("user_id", null);
			if (userId == null) {
				showCreateDialog(getResources()
						.getString(R.string.dont_user_profile));
				return;
			}
			mainIntent = new Intent(getBaseContext(), InsuranceInfo.class);
			break;

		// Without a profile the profile screen starts with code 2, so only the refresh path runs
		// on return. With one it falls through to code 111, where an OK result closes this screen.
		case R.id.user_profile:

			mainIntent = new Intent(getBaseContext(), UserProfile.class);
			if(userId==null){

				startActivityForResult(mainIntent, 2);
				return;
			}
			break;
		case R.id.vehicle_profile:
			// The cursor is reloaded on each click, so vehicles added since onCreate are counted.
			// With no vehicles the empty form opens with the "direct" extra and a cleared image
			// path.
			database = DealershipApplication.getDatabase(context);
			dbHelper = DealershipApplication.getDbHelper(context);
			vehicleCursor = dbHelper.getVehicles(database);
			if (userId == null) {
				showCreateDialog(getResources()
						.getString(R.string.dont_user_profile));
				return;
			}
			if (vehicleCursor.getCount() > 0) {
				mainIntent = new Intent(getBaseContext(), VehicleProfile.class);
			} else {
				DealershipApplication.setVehicleImagePath("");
				mainIntent = new Intent(getBaseContext(), VehicleProfileForm.class);
				mainIntent.putExtra("direct", true);
			}
			break;

		case R.id.twitterCheck:
			// Checking the box starts the Twitter sign-in: a request token, then the sign-in page in
			// MyWebView, which hands the callback uri back under request code 1005. Unchecking logs out.
			if (!cbTwitter.isChecked()) {
				logoutTwitter();
				return;
			}
			try {
				// A new client replaces DealershipApplication.twitter on every check. Case 1005
				// later uses that same client with requestToken, so the two must come from the
				// same sign-in attempt.
				DealershipApplication.twitter = new TwitterFactory(new ConfigurationBuilder()
						.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
						.setOAuthRequestTokenURL(DealershipApplication.serviceUrl("https://api.twitter.com/oauth/request_token"))
						.setOAuthAccessTokenURL(DealershipApplication.serviceUrl("https://api.twitter.com/oauth/access_token"))
						.build()).getInstance();
				requestToken = DealershipApplication.twitter.getOAuthRequestToken("dealerapp://twitter");
				startActivityForResult(new Intent(Settings.this, MyWebView.class).putExtra("from", "tools")
						.putExtra("website", DealershipApplication.serviceUrl(requestToken.getAuthenticationURL()))
						.putExtra("callback", "dealerapp://twitter"), 1005);
			} catch (TwitterException e) {
				// Unchecks the box so it never shows a sign-in that did not start.
				cbTwitter.setChecked(false);
				new MessageDialog(getBaseContext(), getResources().getString(R.string.tw_login_failed));
			}
			return;

		case R.id.home:
			DealershipApplication
					.trackEvent(
							"Home Pressed",
							getResources()
									.getString(R.string.home_clicked));
			finish();

			return;

		default:
			return;
		}
		startActivityForResult(mainIntent, 111);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		findViewById(R.id.connect_fb).setVisibility(View.GONE);

		exceptionHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

		screenInfo = getResources().getString(R.string.setting_info_screen);
		DealershipApplication.setCustomDimension(screenInfo);

		initViews();

	}

	/**
	 * Shows the logged-out message only if the status was signed in, then removes both stored
	 * tokens and sets the status to 0. It runs both when the user unchecks the box and when a
	 * sign-in fails.
	 */
	private void logoutTwitter() {
		if (prefs.getInt("tw_status", 0) == 1)
			new MessageDialog(getBaseContext(),
					getResources().getString(R.string.tw_logged_out));

		SharedPreferences.Editor editor = prefs.edit();
		if (prefs.contains("oauth_token"))
			editor.remove("oauth_token");
		if (prefs.contains("oauth_token_secret"))
			editor.remove("oauth_token_secret");
		editor.putInt("tw_status", 0);
		editor.commit();
	}

	private class syncSettingsListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				startActivity(new Intent(
						android.provider.Settings.ACTION_SETTINGS));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private class settingsWarningCancelListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Closes the whole settings screen, not just the dialog.
	 */
	private class messageOkListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	private class cancelDialogListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Closes this screen, then starts the profile screen with request code 2.
	 */
	private class openUserProfileListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
			Intent intent = new Intent(Settings.this,
					UserProfile.class);
			startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onDestroy() {

		// Drops the cursor references held by this instance.
		lastCursor = null;
		vehicleCursor = null;

		DealershipApplication.clearCustomDimension();
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads preferences so changes saved by child screens show up. The listener is attached
		// before setChecked, so a stored status that differs from the box's current state fires
		// pushCheckListener.
		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);

		userId = prefs.getString("user_id", null);
		pushStatus = prefs.getInt("push_noti", 0);
		cbpushnoti.setOnCheckedChangeListener(pushCheckListener);

		// pushEnabled follows the box as it was before the stored status is applied below.
		if (cbpushnoti.isChecked()) {
			pushEnabled = true;
		} else {
			pushEnabled = false;
		}
		if (pushStatus == 1) {
			cbpushnoti.setChecked(true);
		} else {
			cbpushnoti.setChecked(false);
		}

		if (prefs.getInt("tw_status", 0) == 1)
			cbTwitter.setChecked(true);

	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}
}
