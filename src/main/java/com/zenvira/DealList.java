/*
 * Lists the deals of one category and opens DealInfo for the deal tapped. onCreate sends a
 * deals-by-category request when the intent has a type extra, and handleResponse turns a
 * successful reply's deals array into one inflated row per deal. Each row's DealClickListener
 * starts DealInfo with request code 111. A RESULT_OK coming back closes this screen with RESULT_OK
 * too, so a home press unwinds through it. The screen name is set with setCustomDimension on
 * create and cleared on back and on destroy.
 */
package com.zenvira;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;

import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealList extends BaseActivity implements View.OnClickListener,WebServiceTask.ResponseListener {
	private Intent intent;
	private LinearLayout dealListLayout;
	private TextView titleView;
	private Button backButton,homeButton;
	// Activity Helper methods
	private DealershipApplication app;
	private RelativeLayout headerLayout;
	// Exception Handler
	private CrashHandler exceptionHandler;
	private String screenName;

	/**
	 * Add the Deal views into List in the activity
	 * @param deals Array of Deals
	 */
	private void addDealViews(JSONArray deals){
		// Rows are appended in array order. A JSONException stops the loop, and rows added before
		// it stay on screen.
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			for (int i=0;i<deals.length();i++){					

				// Each element is read as its JSON text and parsed again into an object.
				JSONObject jsonObj = new JSONObject(deals.getString(i));				
				View view = inflater.inflate(R.layout.deals_layout, null);
				RelativeLayout dealLayout = (RelativeLayout)view.findViewById(R.id.dealLayout);
				dealLayout.setBackgroundResource(R.drawable.input_box_arrow);
				TextView dealView = (TextView)view.findViewById(R.id.dealsText);
				String deal = jsonObj.getString("name");
				// Names of 50 or more characters are cut to 40 plus " ...", so a 60-character name
				// shows as 44 characters; a 49-character name is shown whole.
				if (deal.length()>=50)
					deal = deal.substring(0, 40)+" ...";
				dealView.setText(deal);
				TextView dealValueView = (TextView)view.findViewById(R.id.dealsValue);
				dealValueView.setVisibility(View.GONE);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The deal id must be an int in the reply; the title passed on is the category
				// name followed by the deals string.
				view.setOnClickListener(new DealClickListener(jsonObj.getInt("id"), 
						intent.getStringExtra("name")+" "+getResources().getString(R.string.deals)));					
				dealListLayout.addView(view,layoutParams );
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Handles the response
	 */
	@Override
	public void onResponse(String result) {
		if(result!=null)handleResponse(result);
	}

	/**
	 * Handles the server response
	 * @param response Server Response
	 */
	public void handleResponse(String response){
		try {		
			JSONObject jsonObj = new JSONObject(response);		
			int resultCode = Integer.parseInt(jsonObj.getString("resultCode"));
			if(resultCode==0){
				// The deals value is read as text and parsed as an array; a non-zero resultCode
				// adds no rows.
				JSONArray deals = new JSONArray(jsonObj.getString("deals"));
				addDealViews(deals);
			}		
		} catch (JSONException e) {		
			e.printStackTrace();
		}
	}

	/**
	 *  Handle Activity result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 111 is the DealInfo launch; RESULT_OK there means home was pressed, so this
		// screen closes too.
		if(requestCode==111  && resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}	
	
	@Override
	public void onBackPressed() {
		// The custom dimension is cleared before the superclass finishes the activity.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}
	
	/**
	 * Handle onclick actions
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			DealershipApplication.trackEvent("button_click",
					getResources().getString(R.string.back_clicked));
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			DealershipApplication.trackEvent("button_click",
					getResources().getString(R.string.home_clicked));
			// Home returns RESULT_OK, the same signal this screen acts on when DealInfo sends it.
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

	/**
	 * Initializes the activity
	 * @param savedInstanceState Bundle instance 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_list);
		getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.central_bg));
		screenName = getResources().getString(R.string.deal_list_screen);
		DealershipApplication.setCustomDimension(screenName);
		exceptionHandler = new CrashHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		app = (DealershipApplication) getApplicationContext();
		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		backButton =(Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		homeButton =(Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		intent = getIntent();
		if(intent.hasExtra("name"))
			titleView.setText(intent.getStringExtra("name")+" "+getResources().getString(R.string.deals));
		headerLayout.setBackgroundResource(R.drawable.top_bg_deal);
		app.applyFontToTextViews(titleView,backButton);
		dealListLayout = (LinearLayout)findViewById(R.id.dealList);
		// Without a type extra no request is sent and the list stays empty; getIntExtra gives 0
		// when the value is not an int.
		if(intent.hasExtra("type")){
			JSONObject json = new JSONObject();
			try {
				json.put("webservice", DealershipApplication.getDealsByCategoryAction);
				json.put("dealerId", getResources().getString(R.string.dealer_id));					
				json.put("categoryId", intent.getIntExtra("type",0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new WebServiceTask(this, this).execute( json.toString());
		}

	}

	/**
	 * Manage the activity while it is destroyed
	 */
	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	/**
	 * Track the screen of the activity
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// The screen view is tracked on every start, including returns from DealInfo.
		DealershipApplication.trackScreenView();
	}

	/**
	 * Defines the click actions for Deals
	 */
	public class DealClickListener implements View.OnClickListener{
		private final int dealId;		
		private final String dealName;

		/**
		 * Initialize the Deal Click Listener object
		 * @param dealId Deal Id
		 * @param dealName Deal title shown on the details screen
		 */
		public DealClickListener(final int dealId, final String dealName){
			// The id is kept as an int and turned into a string extra, since DealInfo reads dealId
			// with getStringExtra.
			this.dealId = dealId;
			this.dealName = dealName;
		}
		/**
		 * Called when the user press the Deal item
		 */
		@Override
		public void onClick(View v) {
			// Opening a deal needs a network; otherwise a no-internet dialog is shown and DealInfo
			// is not started.
			if(DealershipApplication.isNetworkAvailable(DealList.this)){
				Intent intent = new Intent(getBaseContext(), DealInfo.class);
				intent.putExtra("dealId", dealId+"");
				intent.putExtra("name", dealName);
				startActivityForResult(intent, 111);
			}
			else{
				new MessageDialog(DealList.this, getResources().getString(R.string.no_internet));
			}
		}

	}	

}
