/*
 * Shows a fixed service reminder message with a schedule button and a home button. Schedule opens
 * ServiceTabController under request code 111, passing the dealer's service_no setting only when
 * it holds a usable value. A RESULT_OK reply closes this screen and opens Main. Home closes the
 * screen, and also opens Main when the launching intent carried push_home set to true. The custom
 * dimension set in onCreate is cleared on back and on destroy.
 */
package com.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.BaseActivity;
import app.data.DealerDatabaseHelper;
import app.dealer.CrashHandler;

import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

/**
 * Shows the service reminder text (a "service" push opens it), and can open ServiceTabController
 * to book service.
 */
public class ServiceReminder extends BaseActivity implements View.OnClickListener {
	private TextView reminderTxtView;
	private Button scheduleButton;
	private Button home;
	/**
	 * Stays false unless the launching intent has a push_home extra that is true.
	 */
	private boolean pushHome;
	private TextView titlebar;
	private String mScreen;
	private Intent mIntent;
	private CrashHandler crashHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.service_reminder);

		mScreen = getResources().getString(R.string.service_reminder_screen);
		crashHandler = new CrashHandler(ServiceReminder.this);
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		DealershipApplication.setCustomDimension(mScreen);

		titlebar = (TextView) findViewById(R.id.title);
		titlebar.setText("Service");
		
		reminderTxtView = (TextView) findViewById(R.id.textView1);
		reminderTxtView
				.setText(getResources().getString(R.string.service_reminder));
		mIntent = getIntent();
		
		scheduleButton = (Button) findViewById(R.id.schedual);
		scheduleButton.setOnClickListener(this);

		home = (Button) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);

		if (mIntent.hasExtra("push_home")) {
			pushHome = getIntent().getBooleanExtra("push_home", false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.home:
			if (pushHome) {
				DealershipApplication.trackEvent("button_click",
						getResources().getString(R.string.home_clicked));
				finish();
				// finish only marks this activity to close, so starting Main right after it still
				// works.
				startActivity(new Intent(ServiceReminder.this, Main.class));
			} else {
				finish();
			}
			break;
		case R.id.schedual:
			DealershipApplication.trackEvent("button_click", getResources()
				.getString(R.string.schedule_service_button));
			String serviceNo = DealerDatabaseHelper
					.getDealerSetting("service_no");
			Intent intent = new Intent(getBaseContext(),
					ServiceTabController.class);
			// A null, empty or literal "null" setting is skipped, so ServiceTabController gets no
			// service_no and hides its call button.
			if (serviceNo != null && !TextUtils.isEmpty(serviceNo)
					&& !serviceNo.equalsIgnoreCase("null")) {
				intent.putExtra("service_no", serviceNo);
			}

			// 111 is the code onActivityResult matches below.
			startActivityForResult(intent, 111);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111
				&& resultCode == RESULT_OK) {
			finish();
			startActivity(new Intent(ServiceReminder.this, Main.class));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}	
	
	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		DealershipApplication.clearCustomDimension();		
		super.onBackPressed();
	}

}
