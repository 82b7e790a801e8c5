/*
 * Shows the specials screen. onCreate posts the deal categories request with the dealer id through
 * WebServiceTask, and onResponse builds one tappable row per category, followed by a quote row,
 * when resultCode is 0. A category tap, when online, starts DealList for that category, and the
 * quote row starts MyVehicleQuote. Both use request code 111, and a RESULT_OK coming back from
 * either finishes this screen with RESULT_OK too. Back and Home log a click event and finish with
 * RESULT_CANCELED or RESULT_OK.
 */
package com.zenvira;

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

/**
 * The specials screen: lists the deal categories and opens DealList for the category that is
 * tapped.
 */
public class Deals extends BaseActivity implements View.OnClickListener,WebServiceTask.ResponseListener {
	/**
	 * Container in the deal_list layout that receives the category rows and the quote row.
	 */
	private LinearLayout categoryListLayout;
	private DealershipApplication app;

	/**
	 * Add one row per category, with its deal count where the reply gives one
	 * @param categories Array of categories
	 */
	private void addCategoryViews(JSONArray categories){
		LayoutInflater inflater = LayoutInflater.from(this);
		try {
			// Rows keep the reply's order; an empty array gives only the quote row.
			for (int i=0;i<categories.length();i++){
				JSONObject category = categories.getJSONObject(i);
				View view = inflater.inflate(R.layout.deals_layout, null);
				view.findViewById(R.id.dealLayout).setBackgroundResource(R.drawable.input_box_arrow);
				((TextView)view.findViewById(R.id.dealsText)).setText(category.getString("name"));
				((TextView)view.findViewById(R.id.dealsValue)).setText(category.optString("count"));
				// id and name are required: a category missing either throws, and the catch below
				// then skips the remaining categories and the quote row.
				view.setOnClickListener(new CategoryClickListener(category.getInt("id"), category.getString("name")));
				categoryListLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			// The vehicle quote request has the specials' header and skips their categories reply:
			// its row follows the categories.
			View quoteRow = inflater.inflate(R.layout.deals_layout, null);
			((TextView)quoteRow.findViewById(R.id.dealsText)).setText(R.string.my_quote);
			// Uses request code 111 like the category rows, so onActivityResult treats a RESULT_OK
			// from the quote the same way.
			quoteRow.setOnClickListener(v -> startActivityForResult(new Intent(this, com.velverex.MyVehicleQuote.class), 111));
			categoryListLayout.addView(quoteRow);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the GetAllDealCategories reply
	 */
	@Override
	public void onResponse(String result) {
		// Any failure here is only logged and leaves the list empty, for example an empty reply
		// from a failed call or a non-numeric resultCode.
		try {
			JSONObject jsonObj = new JSONObject(result);
			if(Integer.parseInt(jsonObj.getString("resultCode"))==0){
				// categories is read as a string and parsed again, so the reply may carry it as
				// JSON text; a plain array also works, because getString returns the array's JSON
				// text.
				addCategoryViews(new JSONArray(jsonObj.getString("categories")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Home pressed on the deal list (RESULT_OK) closes this screen too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_CANCELED from DealList or from the quote keeps this screen open.
		if(requestCode==111 && resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			DealershipApplication.trackEvent("button_click", getResources().getString(R.string.back_clicked));
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.home:
			DealershipApplication.trackEvent("button_click", getResources().getString(R.string.home_clicked));
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_list);
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
		app = (DealershipApplication) getApplicationContext();
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.specials));
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		Button homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.mainheader)).setBackgroundResource(R.drawable.top_bg_deal);
		app.applyFontToTextViews(titleView, backButton);
		categoryListLayout = (LinearLayout) findViewById(R.id.dealList);
		// The request WebServiceTask sends is this object's text: the action name and the dealer
		// id from resources.
		JSONObject json = new JSONObject();
		try {
			json.put("webservice", DealershipApplication.getAllDealCategoriesAction);
			json.put("dealerId", getResources().getString(R.string.dealer_id));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply arrives in onResponse, and the list stays empty until then.
		new WebServiceTask(this, this).execute(json.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}

	/**
	 * Opens the deal list of one category
	 */
	public class CategoryClickListener implements View.OnClickListener{
		private final int categoryId;
		private final String categoryName;

		public CategoryClickListener(final int categoryId, final String categoryName){
			this.categoryId = categoryId;
			this.categoryName = categoryName;
		}

		@Override
		public void onClick(View v) {
			// Connectivity is checked on each tap, not once when the screen loads.
			if(DealershipApplication.isNetworkAvailable(Deals.this)){
				// DealList reads "type" with getIntExtra and puts "name" in its title.
				Intent intent = new Intent(Deals.this, DealList.class);
				intent.putExtra("name", categoryName);
				intent.putExtra("type", categoryId);
				startActivityForResult(intent, 111);
			}
			else{
				new MessageDialog(Deals.this, getResources().getString(R.string.no_internet));
			}
		}
	}
}
