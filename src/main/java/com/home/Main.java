/*
 * Home screen of the app: a grid of tiles that onClick routes to other screens, with some tiles
 * gated on network access, a stored user id or saved vehicles. onCreate logs a SHA digest of each
 * signing certificate, installs the crash handler and shows a one-time notification prompt. It
 * also starts a dealer-info SyncTask when basicinfo is empty, opens any screen named by a
 * launching notification, and resends the user profile after a database upgrade. The
 * package-private fields database, cursor and userId are shared with the dialog listener classes,
 * which read what onClick last stored there. SyncTask results come back through onDataLoaded.
 */
package com.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;

import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.DealerInfoLoader;
import app.dealer.MessageDialog;
import app.dealer.SyncTask;
import app.dealer.WebServiceTask;

import com.nornerex.DealerInfo;
import com.zenvira.DealInfo;
import com.zenvira.Deals;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.inventory.InventorySearch;
import com.news.NewsFeed;
import com.notification.InstantPush;
import com.news.NewsTabController;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.payment.PaymentActivity;
import com.valdanor.ReferralActivity;
import com.service.AppointmentReminder;
import com.service.ServiceReminder;
import com.service.ServiceTabController;
import com.velverex.Settings;
import com.tools.MyWebView;
import com.tools.Tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tile and as the ResultListener for the dealer-info
 * SyncTasks it and SyncConfirmListener start.
 */
public class Main extends BaseActivity implements View.OnClickListener,
		SyncTask.ResultListener {

	/**
	 * Assigned in onCreate; onClick re-reads user_id from it on each click, so a profile saved on
	 * another screen is seen on the next click.
	 */
	private SharedPreferences prefs;
	private Button customizeButton;
	private RelativeLayout serviceLayout, dealsLayout, newsLayout, toolsLayout,
			inventoryLayout, informationLayout,creditLayout,referralLayout,paymentLayout;
	private TextView serviceText, dealsText, newsText, toolsText, inventoryText,
			informationText,creditText,referralText;
	private CrashHandler exceptionHandler;
	private String homeScreenLabel;
	private DealershipApplication app;
	/**
	 * Also read by DelayedInfoRunnable to recount basicinfo rows after a sync.
	 */
	DealerDatabaseHelper database;
	private SQLiteDatabase sqliteDatabase;
	/**
	 * Vehicle rows loaded by the last service or referral tile click; CreateProfileListener checks
	 * its count when a user id exists.
	 */
	Cursor cursor;
	/**
	 * Last user_id read from preferences; null means no profile yet, which makes
	 * CreateProfileListener open the user profile form.
	 */
	String userId;
	private List<String> geofenceIds;
	private Cursor profileCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.central_bg));
		// Each signing certificate of the package is hashed and logged in Base64; a missing
		// package or digest algorithm is ignored and startup goes on.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.dorrarel", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:",
						Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
		homeScreenLabel = getResources().getString(R.string.home_screen_clicked);

		// Set as the default handler, so uncaught exceptions on threads without their own handler
		// go to CrashHandler.
		exceptionHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		app = ((DealershipApplication) getApplicationContext());
		// "user_id" and "notification_token" are read from this named file, which getPreferenceInt
		// and setPreferenceInt use too.
		prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		customizeButton = (Button) findViewById(R.id.customize);
		customizeButton.setVisibility(View.VISIBLE);
		DealershipApplication.setCustomDimension(homeScreenLabel);

		// Only warns; every tile is still set up when offline, and the network-dependent tiles
		// check again on click.
		if (!DealershipApplication.isNetworkAvailable(this)) {

			new app.dealer.MessageDialog(this, getResources().getString(
					R.string.no_internet));
		}
		serviceLayout = (RelativeLayout) findViewById(R.id.mainservice);
		dealsLayout = (RelativeLayout) findViewById(R.id.deals);
		informationLayout = (RelativeLayout) findViewById(R.id.information);
		newsLayout = (RelativeLayout) findViewById(R.id.news_updates);
		toolsLayout = (RelativeLayout) findViewById(R.id.tools);
		inventoryLayout = (RelativeLayout) findViewById(R.id.inventory);
		referralLayout=(RelativeLayout) findViewById(R.id.refferal_view);
		paymentLayout=(RelativeLayout) findViewById(R.id.payment_view);
		creditLayout = (RelativeLayout) findViewById(R.id.creditview);


		serviceText = (TextView) findViewById(R.id.serviceText);
		dealsText = (TextView) findViewById(R.id.dealsText);
		informationText = (TextView) findViewById(R.id.infoText);
		newsText = (TextView) findViewById(R.id.newsText);
		toolsText = (TextView) findViewById(R.id.toolsText);
		inventoryText = (TextView) findViewById(R.id.inventoryText);
		creditText = (TextView) findViewById(R.id.creditTxt);
		referralText= (TextView) findViewById(R.id.refferal_text);

		app.applyBoldFontToTextViews(serviceText, dealsText, informationText,
				newsText, toolsText, inventoryText,referralText,creditText);

		// One listener for all tiles; onClick tells them apart by view id.
		serviceLayout.setOnClickListener(this);
		customizeButton.setOnClickListener(this);
		dealsLayout.setOnClickListener(this);
		informationLayout.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		toolsLayout.setOnClickListener(this);
		inventoryLayout.setOnClickListener(this);
		creditLayout.setOnClickListener(this);
		referralLayout.setOnClickListener(this);
		paymentLayout.setOnClickListener(this);
		findViewById(R.id.rewards_view).setOnClickListener(this);

		//Only the first time display notification Alert
		if ( getPreferenceInt(Main.this, "Initial Login Screen",0) == 0)
		{
			// The flag is written as soon as the prompt is shown, so it appears once while the
			// preference is kept, even if no button is pressed.
			showNotificationDialog(getString(R.string.notification_alert));
			setPreferenceInt(Main.this, "Initial Login Screen", 1);
		}

		// Accessing Database
		sqliteDatabase = DealershipApplication.getDatabase(this);
		// Must be assigned before countRows below and before any tile click, which uses it.
		database = DealershipApplication.getDbHelper(this);


		prefs.edit();
		int count = database.countRows("basicinfo");
		// An empty basicinfo table starts a sync whose result comes back to onDataLoaded.
		if (count == 0) {

			SyncTask syncDealerInfo = new SyncTask(Main.this, Main.this, true);
			syncDealerInfo.execute();
		}

		// Runs on each creation, so a notification that launched the activity opens its target
		// screen on top of the home screen.
		handleLaunchIntent();

		syncProfile();

	}


	/**
	 * Resends the stored profile to the web service after a database upgrade. It needs a user id
	 * and at least one profile row, and it sends only the first row. The payload holds the
	 * change-profile action, pushNotifFlag from push_noti, the dealer id resource, the profile
	 * fields, an empty userName and password, and the stored notification token.
	 */
	private void syncProfile() {
		userId = prefs.getString("user_id", null);

		sqliteDatabase = DealershipApplication.getDatabase(this);
		database = DealershipApplication.getDbHelper(this);

			if (DealerDatabaseHelper.upgrading) {
				// Cleared before the upload, so later calls of syncProfile send nothing until the
				// flag is set again.
				DealerDatabaseHelper.upgrading = false;
			/* Prepare user profile JSONobject */
			if (userId != null) {
				profileCursor = database.getUserProfile(sqliteDatabase, userId);
				// push_noti is 1 after the enable button and 0 after the disable button or when
				// never set, giving true or false.
				Boolean pushNotifFlag = prefs.getInt("push_noti", 0) != 0;
				if (profileCursor.getCount() > 0) {
					if (profileCursor.moveToNext()) {

						String firstName = profileCursor.getString(profileCursor
								.getColumnIndex("fname"));
						String lastName = profileCursor.getString(profileCursor
								.getColumnIndex("lname"));
						String phoneNumber = profileCursor.getString(profileCursor
								.getColumnIndex("phone"));
						String email = profileCursor.getString(profileCursor
								.getColumnIndex("email"));
						String address = profileCursor.getString(profileCursor
								.getColumnIndex("address"));
						String postalCode = profileCursor.getString(profileCursor
								.getColumnIndex("zipcode"));

						JSONObject userProfileObject = new JSONObject();
						try {
							if (userId != null) {
								userProfileObject.put("webservice",
										DealershipApplication.changePersonalProfileAction);
								userProfileObject.put("pushNotifFlag", pushNotifFlag);
							}

							else {
								userProfileObject.put("webservice", DealershipApplication.submitPersonalProfileAction);
								userProfileObject.put("pushNotifFlag", true);
							}
							userProfileObject.put("dealerId",
									getResources().getString(R.string.dealer_id));
							if (userId != null)
								userProfileObject.put("userId", userId);

							userProfileObject.put("firstName", firstName);
							userProfileObject.put("lastName", lastName);
							userProfileObject.put("phoneNumber", phoneNumber);
							userProfileObject.put("email", email);
							userProfileObject.put("address", address);
							userProfileObject.put("postalCode", postalCode);
							userProfileObject.put("userName", "");
							userProfileObject.put("password", "");

							// May be null when no token is stored; JSONObject.put with a null
							// value removes the key, so token is then left out of the payload.
							String regGcmId = prefs.getString(
									"notification_token",
									null);
							userProfileObject.put("device", "Android");
							userProfileObject.put("token", regGcmId);
							//Enable Push Notification Settings
							DealershipApplication.enablePushNotifications();

						} catch (JSONException e) {
							// A JSONException is only printed; the partly filled object is still
							// sent below.
							e.printStackTrace();
						}

						new WebServiceTask(Main.this, false)
								.execute(userProfileObject.toString());
					}
				}
			}

		}
	}



	/**
	 * Opens the screen named by the launching notification. Extras without "type" open nothing.
	 * "deal" and "deals" match in any case, "news" must match exactly after
	 * trimming, "appointment" and "service" (the same way) open the appointment and service
	 * reminders with the push's extras, and any other type is a plain message shown by InstantPush.
	 */
	private void handleLaunchIntent() {


		Intent intent = null;
		Bundle extras = getIntent().getExtras();
		// Both checks are needed: a normal launch has no extras, and other launches may carry
		// extras without a type.
		if (extras != null && extras.getString("type") != null) {
			String dealId = extras.getString("dealId");
			String type = extras.getString("type");

			// For example, type "Deals" opens DealInfo, " news " opens NewsFeed after trimming,
			// and "NEWS" falls through to InstantPush.
			if (type.equalsIgnoreCase("deal") || type.equalsIgnoreCase("deals")) {
				intent = new Intent(Main.this, DealInfo.class);
				intent.putExtra("dealId", dealId);
			} else if(type.trim().equals("news")){
				intent = new Intent(Main.this,NewsFeed.class);
				intent.putExtra("push_home",true);
				intent.putExtra("header", true);
			} else if(type.trim().equals("appointment")){
				// The dealId extra is also copied under the key id.
				intent = new Intent(Main.this, AppointmentReminder.class).putExtras(extras).putExtra("id", dealId);
			} else if(type.trim().equals("service")){
				intent = new Intent(Main.this, ServiceReminder.class).putExtras(extras);
			}
			else
				intent = new Intent(Main.this, InstantPush.class).putExtras(extras);

			startActivity(intent);
		}

	}

	/**
	 * Each case either leaves an Intent for the shared startActivity at the end, leaves it null
	 * after showing a dialog, or starts its own screen and returns, as the news and credit tiles
	 * do.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.mainservice:

				// Re-read on each click so a profile created since onCreate is picked up.
				userId = prefs.getString("user_id", null);
				cursor = database.getVehicles(sqliteDatabase);

				// The service screen needs both a user id and at least one saved vehicle; each
				// missing piece gets its own create-profile prompt.
				if (userId == null) {
					String message = getResources().getString(
							R.string.dont_user_profile);
					showCreateProfileDialog(message);
				}
				else if (cursor.getCount()!=0) {
					DealershipApplication
							.trackEvent(
									"Service Menu Clicked",
									getResources().getString(
											R.string.service_menu_clicked));
					intent = new Intent(Main.this, ServiceTabController.class);
					String serviceNo = DealerDatabaseHelper
							.getDealerSetting("service_no");
					// The literal string "null" counts as a missing setting, like null or empty,
					// so the extra is added only for a real value.
					if (serviceNo != null
							&& !TextUtils.isEmpty(serviceNo)
							&& !serviceNo
							.equalsIgnoreCase("null"))
						intent.putExtra(
								"service_no",
								serviceNo);
				} else {
					String message = getResources().getString(
							R.string.dont_vehicle_profile);
					showCreateProfileDialog(message);
				}

			break;

		case R.id.deals:
			// Deals and inventory need the network; offline they show a message and intent stays
			// null.
			if (DealershipApplication.isNetworkAvailable(this)) {
				String tag = "Deals Menu Clicked";
				String message = getResources().getString(
						R.string.news_menu_clicked);

				DealershipApplication.trackEvent(tag, message);
				intent = new Intent(Main.this, Deals.class);
			} else {

				new app.dealer.MessageDialog(this, getResources().getString(
						R.string.no_internet));
			}

			break;

		case R.id.information:
			int count = database.countRows("basicinfo");

			// With no dealer rows the user is offered a sync: the positive button runs
			// SyncConfirmListener with loading enabled, and the negative one shows the no-data
			// message.
			if (count == 0) {
				showConfirmDialog(getResources().getString(R.string.warning),
						getResources().getString(R.string.data_sync_now),
						true, getResources().getString(R.string.yes),
						getResources().getString(R.string.no));

			} else {
				String tag = "Information Menu Clicked";
				String message = getResources().getString(
						R.string.information_menu_clicked);

				DealershipApplication.trackEvent(tag, message);
				intent = new Intent(Main.this, DealerInfo.class);

			}

			break;
		// Referral, like payment, needs only a stored user id, not saved vehicles.
		case R.id.refferal_view:

			prefs = getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
			userId = prefs.getString("user_id", null);
			cursor = database.getVehicles(sqliteDatabase);
			if(userId==null){
				String message = getResources().getString(
						R.string.dont_user_profile);
				showCreateProfileDialog(message);
			}
		else {



			String tag = "Referral Menu Clicked";
			String message = getResources().getString(
					R.string.referrl_menu_clicked);

			DealershipApplication.trackEvent(tag, message);
			intent = new Intent(getBaseContext(),
					ReferralActivity.class);

		}


		break;

		case R.id.payment_view:

			userId = prefs.getString("user_id", null);
			if(userId==null){
				String message = getResources().getString(
						R.string.dont_user_profile);
				showCreateProfileDialog(message);

			}
		else
		{
			String tag = "Payments View Clicked";
			String message = getResources().getString(
					R.string.reward_point_screen);


			DealershipApplication.trackEvent(tag, message);
			intent = new Intent(getBaseContext(),
					PaymentActivity.class);

		}


		break;


		case R.id.rewards_view:
			// A stored uid selects PointView, otherwise RewardForm; both get is_from_main set to
			// true.
			intent = new Intent(this, prefs.contains("uid") ? com.velnelin.PointView.class : com.velnelin.RewardForm.class).putExtra("is_from_main", true);
			break;

		case R.id.news_updates:

			String tag = "News Menu Clicked";
			String message = getResources().getString(
					R.string.news_menu_clicked);

			DealershipApplication.trackEvent(tag, message);


			String facebookUrl = DealerDatabaseHelper
					.getDealerSetting("fb_url");
			String twitterUrl = DealerDatabaseHelper
					.getDealerSetting("twitter_url");

			intent = new Intent(getBaseContext(), NewsFeed.class);
			intent.putExtra("header", true);

				// Tabs open only when both settings exist and at least one is non-empty. For
				// example, fb_url "" with a non-empty twitter_url opens tabs with only twitter_url
				// passed. Otherwise openNewsFeed runs its own network check.
				if (facebookUrl != null && twitterUrl != null && (!TextUtils.isEmpty(facebookUrl) || !TextUtils.isEmpty(twitterUrl))) {


					Intent tabNews = new Intent(getBaseContext(),
							NewsTabController.class);
					tabNews.putExtra("header", false);
					if ((!TextUtils.isEmpty(facebookUrl))) {
						tabNews.putExtra("facebookurl", facebookUrl);
					}

					if ((!TextUtils.isEmpty(twitterUrl))) {
						tabNews.putExtra("twitter_url", twitterUrl);
					}

					if (DealershipApplication.isNetworkAvailable(this)) {

						startActivity(tabNews);
					} else {
						new app.dealer.MessageDialog(this, getResources()
								.getString(R.string.no_internet));
					}
					// Returns so the shared startActivity at the end is skipped.
					return;
				}
				else
					openNewsFeed();

			return;

		case R.id.tools:

			// tag and message were declared in the news case and stay in scope for the rest of the
			// switch block, so these later cases assign to them instead of declaring them.
			tag = "Tools Menu Clicked";
			message = getResources().getString(R.string.tools_menu_clicked);

			DealershipApplication.trackEvent(tag, message);
			intent = new Intent(getBaseContext(), Tools.class);
			break;

		case R.id.inventory:
			if (DealershipApplication.isNetworkAvailable(this)) {
				tag = "Inventory Menu Clicked";
				message = getResources().getString(
						R.string.inventory_menu_clicked);

				DealershipApplication.trackEvent(tag, message);
				intent = new Intent(this, InventorySearch.class);
			} else {

				new app.dealer.MessageDialog(this, getResources().getString(
						R.string.no_internet));
			}
			break;

			case R.id.creditview:
				if (DealershipApplication.isNetworkAvailable(this)) {
					String urlString = "https://ebusiness.qa.dealertrack.com/Suite/?accountId=YOUR_ACCOUNT_ID&dealerId=YOUR_DEALER_ID&vin=1FDBF2A68EEB70182&price=39715&qaMode=true";
					tag = "Credit View Clicked";
					message = getResources().getString(R.string.reward_point_screen);

					DealershipApplication.trackEvent(tag, message);

					intent = new Intent(getBaseContext(), MyWebView.class);
					intent.putExtra("from","credit");
					intent.putExtra("website",urlString);
					intent.putExtra("title",getResources().getString(R.string.credit_points));
					// Started for a result with request code 111 and then returned from, so it is
					// not started a second time below.
					startActivityForResult(intent, 111);
					return;

				} else {
					new MessageDialog(getBaseContext(), getResources().getString(
							R.string.no_internet));
				}
			break;
		case R.id.customize:
			tag = "Customize Menu Clicked";
			message = getResources().getString(R.string.customize_menu_clicked);

			DealershipApplication.trackEvent(tag, message);

			intent = new Intent(this, Settings.class);
			break;

		}
       // Null after a dialog or offline message, so nothing is started.
       if(intent==null)
		   return;
		startActivity(intent);
	}


	 /**
	  * Reads from the named preferences file and returns initialValue when the key is absent.
	  */
	 public static int getPreferenceInt(Context context, String preferenceName, int initialValue) {
		    SharedPreferences preferences = context.getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		    return preferences.getInt(preferenceName, initialValue);
		}

	 /**
	  * apply() updates the in-memory values at once and writes to disk in the background, so a
	  * getPreferenceInt right after sees the new value.
	  */
	 public static void setPreferenceInt(Context context, String property, int value) {
		    SharedPreferences preferences = context.getSharedPreferences("com.ourisamnchevy", MODE_PRIVATE);
		    SharedPreferences.Editor editor = preferences.edit();
		    editor.putInt(property, value);
		    editor.apply();

		}


	/**
	 * Returns true when Google Play services report SUCCESS. Otherwise it shows the library's
	 * error dialog for that status, if there is one, inside a DialogHostFragment and returns
	 * false.
	 */
	@SuppressLint("NewApi")
	private boolean checkPlayServices() {
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

		if (status != ConnectionResult.SUCCESS) {
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					0);
			if (dialog != null) {
				// Hosting the dialog in a DialogFragment lets the fragment manager show and
				// dismiss it with the activity's lifecycle.
				DialogHostFragment dialogHost = new DialogHostFragment();
				dialogHost.setDialog(dialog);
				dialogHost.show(getFragmentManager(), "play_services");
			}
			return false;
		} else {
			return true;
		}
	}

	private void openNewsFeed() {
		if (DealershipApplication.isNetworkAvailable(this)) {
			Intent intent = new Intent(getBaseContext(), NewsFeed.class);
			intent.putExtra("header", true);
			startActivity(intent);
		} else {
			new app.dealer.MessageDialog(this, getResources().getString(
					R.string.no_internet));
		}
	}

	/**
	 * Not cancelable, so back presses and outside taps are ignored and the user must press one of
	 * the two buttons.
	 */
	private void showCreateProfileDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.welcome));
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(
				getResources().getString(R.string.create_now),
				new CreateProfileListener(Main.this));
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new CancelProfileListener(Main.this));

		AlertDialog alert = builder.create();
		alert.show();

	}

	private void showNotificationDialog(String message)
	{
		final AlertDialog alertDialog;

		View detailView = LayoutInflater.from(this).inflate(
				R.layout.custom_alert_dialog, null);
		TextView titleView = (TextView) detailView
				.findViewById(R.id.txt_title);
		TextView messageView = (TextView) detailView
				.findViewById(R.id.txt_message);
		titleView.setText(R.string.dorrarel_would_like_to_send_notifications);
		messageView.setText(message);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Created before the listeners are attached so both of them can dismiss this same dialog.
		alertDialog = builder.create();


		detailView.findViewById(R.id.btn_ok).setOnClickListener(
				new EnableNotificationListener(Main.this,alertDialog));
		detailView.findViewById(R.id.btn_dont_allow).setOnClickListener(
				new DisableNotificationListener(Main.this,alertDialog));
		alertDialog.setView(detailView);

		alertDialog.show();
		// Blocks back presses and outside taps, so only the two buttons in the custom view close
		// the prompt.
		alertDialog.setCancelable(false);


	}

	/**
	 * canShow both adds the second button and tells SyncConfirmListener to run the sync; the
	 * information tile, the only caller, passes true.
	 */
	private void showConfirmDialog(String title, String message,
			boolean canShow, String buttonCaption, String button2Caption) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonCaption, new SyncConfirmListener(Main.this,canShow));
		if (canShow) {
			builder.setNegativeButton(button2Caption, new NoDataDismissListener(Main.this));
		}

		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}



	public void onUnregisterByPendingIntentClicked(View view) {

		if (!checkPlayServices()) {
			return;
		}
	}

	public void onUnregisterGeofence1Clicked(View view) {
		geofenceIds = Collections.singletonList("1");

		if (!checkPlayServices()) {
			return;
		}
	}

	public void onUnregisterGeofence2Clicked(View view) {
		geofenceIds = Collections.singletonList("2");

		if (!checkPlayServices()) {
			return;
		}
	}

	/**
	 * Called back by a dealer-info SyncTask. A non-null result goes to
	 * DealerInfoLoader.parseDealerInfo, and 500 ms later DelayedInfoRunnable checks whether
	 * basicinfo now has rows. A null result shows the no-data message at once.
	 */
	@Override
	public void onDataLoaded(String result) {
		if (result != null) {
			DealerInfoLoader loadDealerInfo = new DealerInfoLoader();
			loadDealerInfo.parseDealerInfo(result);

			final Handler handler = new Handler();
			handler.postDelayed(new DelayedInfoRunnable(Main.this), 500);
		} else {
			new app.dealer.MessageDialog(Main.this, getResources().getString(
					R.string.no_data_error));
		}

	}

	/**
	 * Clears the analytics custom dimension that onCreate set before leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Cleared here as well for the case where the activity ends without a back press.
	 */
	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	/**
	 * Wraps an existing Dialog in a DialogFragment; setDialog must be called before show, because
	 * onCreateDialog returns whatever dialog was stored.
	 */
	@SuppressLint("NewApi")
	public static class DialogHostFragment extends DialogFragment {
		private Dialog dialog = null;

		@SuppressLint("NewApi")
		public DialogHostFragment() {
		}

		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return (dialog);

		}
	}

}
