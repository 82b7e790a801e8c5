/*
 * Shows the confirmation number passed in the "payment_confirmation" extra once a payment has gone
 * through. The back button, the system back key and the return-to-history button all finish with
 * RESULT_FIRST_USER, and PaymentWebviewActivity reacts to that code by reopening the payment list.
 * Home records a tracking event, opens Main and finishes without setting a result.
 */
package com.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.CrashHandler;

import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

public class PaymentConfirmationActivity extends BaseActivity implements View.OnClickListener{

	DealershipApplication app;
	CrashHandler crashHandler;
	Button homeButton,backButton,historyButton;
	TextView titleView,confirmationNumberView;
	String confirmationNumber;
	private RelativeLayout headerLayout;

	private void initViews(){
		confirmationNumberView = (TextView)findViewById(R.id.payment_confirmation_no);
		// The launching intent must carry extras; a missing key leaves the number view showing
		// null.
		confirmationNumber = getIntent().getExtras().getString("payment_confirmation");
		homeButton = (Button)findViewById(R.id.home);
		backButton = (Button)findViewById(R.id.back);
		historyButton = (Button)findViewById(R.id.return_history);
		titleView = (TextView)findViewById(R.id.title);
		backButton.setVisibility(Button.VISIBLE);
		homeButton.setVisibility(Button.VISIBLE);
		app.applyFontToTextViews(titleView,backButton);
		titleView.setText(getResources().getString(R.string.payment_confirmation_title));
		confirmationNumberView.setText(confirmationNumber);
		setListeners();
		
		
	}	
	private void setListeners(){
		backButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed(){
		// Same result as the back and history buttons, so the caller handles the system back key
		// the same way.
		setResult(RESULT_FIRST_USER, new Intent());
		finish();
	}
	
	@Override
	public void onClick(View view) {
		
		switch(view.getId()){
		// Back and return-to-history share one branch through the fall-through.
		case R.id.back:
		case R.id.return_history:
			setResult(RESULT_FIRST_USER, new Intent());
			finish();
			break;
		case R.id.home:
			DealershipApplication.trackEvent(getResources().getString(R.string.button_click), getResources().getString(R.string.home_clicked));
			Intent homeIntent = new Intent(PaymentConfirmationActivity.this,Main.class);
			startActivity(homeIntent);
			finish();
			break;
		}
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_confirmation);
		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_bg_payment);
		crashHandler = new CrashHandler(this);
		// Each creation installs a new CrashHandler as the process-wide default handler.
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
		app = (DealershipApplication)getApplicationContext();
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.central_bg));
		initViews();
	}

}
