/*
 * Shows one push message's subject and description, taken from the launching intent. A home button
 * opens Main and a close button just finishes. The analytics custom dimension is set while the
 * views are built and cleared when the screen is left by back press or destroyed. The screen view
 * is reported in onStart.
 */
package com.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;

import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

public class InstantPush extends BaseActivity implements View.OnClickListener{
	
	private Button homeButton;
	private TextView titleView;
	private RelativeLayout headerLayout;
	private TextView subjectView;
	private TextView descriptionView;
	private Button closeButton;
	private String subject = "";
	private String description = "";
	private Intent intent;
	private String screenName;
	
	private void setupViews(){
		subjectView = (TextView)findViewById(R.id.subject);
		descriptionView = (TextView)findViewById(R.id.description);
		screenName = getResources().getString(R.string.instant_push_screen);
		DealershipApplication.setCustomDimension(screenName);
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.instant_push));
		homeButton = (Button)findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		closeButton = (Button)findViewById(R.id.close);
		closeButton.setOnClickListener(this);
		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_bg_service);
		
		intent = getIntent();
		// Both extras must be present; if either is missing, subject and description stay empty
		// and the views keep their layout text.
		if(intent.hasExtra("subject") && intent.hasExtra("desc")){
			subject = intent.getStringExtra("subject");
			description = intent.getStringExtra("desc");
		}
		
		// Both texts are set when at least one is non-empty, so an empty partner still overwrites
		// its view with "".
		if(!TextUtils.isEmpty(subject) || !TextUtils.isEmpty(description)){
			subjectView.setText(subject);
			descriptionView.setText(description);
		}
	}

	@Override
	public void onBackPressed() {
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.home:
			DealershipApplication.trackEvent("button_click",getResources().getString(R.string.home_clicked));
			// Opens Main and closes this screen, so Main takes its place rather than sitting
			// beneath it.
			startActivity(new Intent(this, Main.class));
			finish();
			break;
		case R.id.close:
			DealershipApplication.trackEvent("button_click",getResources().getString(R.string.home_clicked));
			finish();
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instant_push);
		setupViews();
	}

	@Override
	protected void onDestroy() {
		// Clearing also runs here, because the screen can end through either button as well as
		// through back.
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

}
