/*
 * Shows a roadside-assistance description and a toll-free number taken from the launch intent, and
 * places a phone call to that number when its button is tapped. Dialling needs a SIM card and the
 * CALL_PHONE permission, checked through shouldRequestPermission and requestPermission. Back and
 * home finish with CANCELED or OK, and the analytics custom dimension set in onCreate is cleared
 * in onDestroy and onBackPressed.
 */
package com.nornerex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

public class DealerRoadside extends BaseActivity implements View.OnClickListener {
	
	private TextView roadsideDescView, titleView;
	private Button tollFreeButton, backButton, homeButton;
	private Intent launchIntent;
	private String screenName, roadsideNumber;
	private RelativeLayout headerLayout;
	private DealershipApplication app;
	private CrashHandler exceptionHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dealer_roadside);
		screenName = getResources().getString(R.string.dealer_roadside_screen);
		DealershipApplication.setCustomDimension(screenName);
		exceptionHandler = new CrashHandler(this);
		// Installs the crash handler as the process-wide default, replacing any earlier one.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		launchIntent = getIntent();
		app = (DealershipApplication) getApplicationContext();
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);

		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		
		titleView.setText(getResources().getString(R.string.roadside));
		headerLayout.setBackgroundResource(R.drawable.top_bg_info);

		app.applyFontToTextViews(titleView, backButton);
		roadsideDescView = (TextView) findViewById(R.id.roadsideDes);
		tollFreeButton = (Button) findViewById(R.id.tollFreeNo);
		tollFreeButton.setOnClickListener(this);
		// Without roadsidedescription the text view is hidden; roadsideno is read either way and
		// may be null, which leaves the button with no text.
		if (launchIntent != null) {
			if (launchIntent.hasExtra("roadsidedescription")) {
				roadsideDescView
						.setText(launchIntent.getStringExtra("roadsidedescription").
								toString());
			} else {
				roadsideDescView.setVisibility(View.GONE);
			}
			roadsideNumber = launchIntent.getStringExtra("roadsideno");
			tollFreeButton.setText(roadsideNumber);
		} else {
			roadsideDescView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			DealershipApplication.trackEvent("button_click",
					getResources().getString(R.string.back_clicked));
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.home:
			DealershipApplication.trackEvent("button_click",
					getResources().getString(R.string.home_clicked));
			setResult(RESULT_OK);
			finish();
			break;

		case R.id.tollFreeNo:
			// Accepts only a real number: null, "" and the literal text "null" in any case, such
			// as "NULL", all hide the button instead of calling.
			if (roadsideNumber != null
					&& !TextUtils.isEmpty(roadsideNumber)
					&& !roadsideNumber.equalsIgnoreCase("null")) {
				tollFreeButton.setVisibility(View.VISIBLE);
				if(DealershipApplication.hasSimCard(this)){
				
					// While the permission is still needed, this tap only asks for it and places
					// no call, so a later tap is what dials.
					if (shouldRequestPermission(android.Manifest.permission.CALL_PHONE)) {
						requestPermission(android.Manifest.permission.CALL_PHONE); 
						return;
					}
					DealershipApplication.trackEvent("Call Made From Roadside",
					   this.getResources().getString(R.string.dealer_roadside_call_click_screen));
					// ACTION_CALL dials at once without the dialler's confirmation, which is why
					// CALL_PHONE is checked first.
					Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + roadsideNumber));
					startActivity(intent);
				}else{
						new MessageDialog(this,
							this.getResources().getString(R.string.no_sim));
					}
			} else {
				tollFreeButton.setVisibility(View.GONE);
			}
			break;
		}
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
	
	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result for request code 111 finishes this screen with OK too; every other result
		// is ignored.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
