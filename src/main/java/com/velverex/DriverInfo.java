/*
 * Lists up to three stored driver licenses from the local database and sends taps on them to
 * editing screens. onResume reloads the licenses cursor each time the screen shows. It refills
 * three parallel lists (license text, row id, expiry date), so list index i matches visible row
 * i+1, and onClick reads those lists by index when it opens LicenseInfo. The add row is hidden
 * once three licenses exist, and it needs a saved license plate preference before it opens
 * LicenseInfo with a new id built from the time of day. Every child screen is started with request
 * code 111, and an OK result from one closes this screen with OK too.
 */
package com.velverex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DriverInfo extends BaseActivity implements OnClickListener {

	private RelativeLayout licenseInfoLayout;
	private RelativeLayout addLicenseLayout;
	private RelativeLayout firstLicenseLayout;
	private RelativeLayout secondLicenseLayout;
	private RelativeLayout thirdLicenseLayout;
	private TextView firstLicenseText;
	private TextView secondLicenseText;
	private TextView thirdLicenseText;
	private TextView titleText;
	private Button backButton;
	private Button homeButton;
	private Context context;
	private Editor editor;
	private SharedPreferences prefs;
	private DealerDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private Cursor cursor;
	/**
	 * Parallel lists filled in onResume in cursor order; the same index in each list belongs to
	 * one database row.
	 */
	private ArrayList<String> licenses;
	private ArrayList<String> licenseIds;
	private ArrayList<String> expiryDates;
	private RelativeLayout headerLayout;
	private CrashHandler crashHandler;
	private String screenName;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code every launch in onClick uses. Passing RESULT_OK up and finishing
		// lets an OK from a child, such as a home tap, close each screen in turn.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the analytics dimension set in onCreate before leaving; onDestroy does the same.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.home:
			DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
			// RESULT_OK lets the caller unwind as this class does in onActivityResult, while back
			// returns RESULT_CANCELED so only this screen closes.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.back:
			DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.listRL:
			intent = new Intent(DriverInfo.this, Numberplate.class);
			// commit writes these flags synchronously, so they are stored before Numberplate
			// starts.
			editor.putBoolean("visible", false);
			editor.putString("heading", "License Info");
			editor.commit();
			startActivityForResult(intent, 111);
			break;
		case R.id.listRL1:
			// A missing plate preference reads as an empty string, which makes the check below
			// show a message instead of opening LicenseInfo.
			String number = prefs.getString("license_plate", "");
			// new row id built from the current time of day
			int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			int min = Calendar.getInstance().get(Calendar.MINUTE);
			int sec = Calendar.getInstance().get(Calendar.SECOND);
			// Minutes and seconds are zero-padded, so 09:05:07 gives "90507" and insertId 90507.
			// The string has at most six digits, so parseInt cannot overflow.
			String id = String.valueOf(hours) + String.format("%02d%02d", min, sec);
			int insertId = Integer.parseInt(id);
			if (number.length() <= 0) {
				 new MessageDialog(getBaseContext(),
				 getResources().getString(R.string.create_license_info));
			} else {
			intent = new Intent(DriverInfo.this, LicenseInfo.class);
			// Placeholder extras for a new entry: empty text, a literal "null" heading, "Nill"
			// expiry and visible false, where existing rows pass true.
			intent.putExtra("info_values", "");
			intent.putExtra("heading", "null");
			intent.putExtra("expiry", "Nill");
			intent.putExtra("visible", false);
			intent.putExtra("insertId", insertId + "");
			startActivityForResult(intent, 111);
			}
			break;
		case R.id.listRL01:
			intent = new Intent(DriverInfo.this, LicenseInfo.class);
			// Index 0 can be read because onResume shows this row only when the lists hold at
			// least one entry; the same holds for indexes 1 and 2 below.
			intent.putExtra("info_values", licenses.get(0));
			intent.putExtra("heading", "1");
			intent.putExtra("insertId", licenseIds.get(0));
			intent.putExtra("expiry", expiryDates.get(0));
			intent.putExtra("visible", true);
			startActivityForResult(intent, 111);
			break;
		case R.id.listRL02:
			intent = new Intent(DriverInfo.this, LicenseInfo.class);
			intent.putExtra("info_values", licenses.get(1));
			intent.putExtra("heading", "2");
			intent.putExtra("insertId", licenseIds.get(1));
			intent.putExtra("expiry", expiryDates.get(1));
			intent.putExtra("visible", true);
			startActivityForResult(intent, 111);
			break;
		case R.id.listRL03:
			intent = new Intent(DriverInfo.this, LicenseInfo.class);
			intent.putExtra("info_values", licenses.get(2));
			intent.putExtra("insertId", licenseIds.get(2));
			intent.putExtra("expiry", expiryDates.get(2));
			intent.putExtra("heading", "3");
			intent.putExtra("visible", true);
			startActivityForResult(intent, 111);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.driver_info);
		screenName = getResources().getString(R.string.driver_info_screen);
		DealershipApplication.setCustomDimension(screenName);

		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(getResources().getString(R.string.driver_info));

		crashHandler = new CrashHandler(this);
		// Sets the process-wide default handler for uncaught exceptions, replacing any handler set
		// earlier.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);

		// The same preferences file name is used by InsuranceInfo; onClick writes through the
		// editor taken from it.
		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		editor = prefs.edit();
		licenses = new ArrayList<String>();
		licenseIds = new ArrayList<String>();
		expiryDates = new ArrayList<String>();

		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.settings_top_bg);

		licenseInfoLayout = (RelativeLayout) findViewById(R.id.listRL);
		licenseInfoLayout.setVisibility(View.VISIBLE);
		addLicenseLayout = (RelativeLayout) findViewById(R.id.listRL1);
		addLicenseLayout.setVisibility(View.VISIBLE);
		firstLicenseLayout = (RelativeLayout) findViewById(R.id.listRL01);
		secondLicenseLayout = (RelativeLayout) findViewById(R.id.listRL02);
		thirdLicenseLayout = (RelativeLayout) findViewById(R.id.listRL03);
		firstLicenseText = (TextView) findViewById(R.id.first);
		secondLicenseText = (TextView) findViewById(R.id.second);
		thirdLicenseText = (TextView) findViewById(R.id.third);
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		firstLicenseLayout.setOnClickListener(this);
		secondLicenseLayout.setOnClickListener(this);
		thirdLicenseLayout.setOnClickListener(this);

		context = this;
		// The database and helper come from the application object and are used on every onResume.
		database = DealershipApplication.getDatabase(context);
		dbHelper = DealershipApplication.getDbHelper(context);
		prefs = getSharedPreferences("com.ourisamnchevy", Context.MODE_PRIVATE);
		licenseInfoLayout.setOnClickListener(this);
		addLicenseLayout.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a license added or changed in LicenseInfo shows on return. The
		// lists are cleared first so rows are not appended twice.
		cursor = dbHelper.getLicenses(database);
		licenses.clear();
		licenseIds.clear();
		expiryDates.clear();
		// Rows are filled only for one to three licenses. With zero or more than three, the first
		// two rows are hidden and the lists stay empty, so no visible row reads them.
		if (cursor.getCount() > 0 && cursor.getCount() <= 3) {
			while (cursor.moveToNext()) {
				licenses.add(cursor.getString(cursor.getColumnIndex("driver_license")));
				licenseIds.add(cursor.getString(cursor.getColumnIndex("id")));
				expiryDates.add(cursor.getString(cursor.getColumnIndex("driver_expirydate")));
			}

			// Example: a count of two fills texts #1 and #2, shows both rows, then falls through
			// to hide row three and show the add row.
			if (cursor.getCount() == 1) {
				firstLicenseLayout.setVisibility(View.VISIBLE);
				firstLicenseText.setText("License Plate #1- " + licenses.get(0));
				secondLicenseLayout.setVisibility(View.GONE);
			} else if (cursor.getCount() == 2) {
				firstLicenseText.setText("License Plate #1- " + licenses.get(0));
				secondLicenseText.setText("License Plate #2- " + licenses.get(1));
				firstLicenseLayout.setVisibility(View.VISIBLE);
				secondLicenseLayout.setVisibility(View.VISIBLE);
			} else if (cursor.getCount() == 3) {
				firstLicenseText.setText("License Plate #1- " + licenses.get(0));
				secondLicenseText.setText("License Plate #2- " + licenses.get(1));
				thirdLicenseText.setText("License Plate #3- " + licenses.get(2));
				firstLicenseLayout.setVisibility(View.VISIBLE);
				secondLicenseLayout.setVisibility(View.VISIBLE);
				thirdLicenseLayout.setVisibility(View.VISIBLE);
				// With three licenses the add row is hidden and the method returns early, skipping
				// the lines below that would hide row three and show add again.
				addLicenseLayout.setVisibility(View.GONE);
				return;
			}
		} else {
			firstLicenseLayout.setVisibility(View.GONE);
			secondLicenseLayout.setVisibility(View.GONE);
		}
		// Reached for zero, one, two, or more than three rows.
		thirdLicenseLayout.setVisibility(View.GONE);
		addLicenseLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called on every start, so each return to this screen is tracked.
		DealershipApplication.trackScreenView();
	}

}
