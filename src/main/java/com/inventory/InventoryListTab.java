/*
 * Fetches inventory from a web service and shows All, New and Used tabs, each hosting an
 * InventoryList activity. onCreate builds a JSON request from intent extras and runs
 * WebServiceTask with this activity as listener. onResponse hands a non-empty reply to
 * parseInventory, which counts new and used records, creates three intents carrying the same
 * inventory text with types 1, 2 and 3, and adds tabs labelled with the counts. Tabs are added
 * only when the reply's resultCode is 0. Home and back finish with RESULT_OK or RESULT_CANCELED,
 * and a request-111 OK result is passed up the same way.
 */
package com.inventory;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InventoryListTab extends TabActivity implements
		WebServiceTask.ResponseListener, View.OnClickListener {

	private TabHost tabHost;
	private Button backButton;
	private Button homeButton;
	private TextView titleView;
	private RelativeLayout headerLayout;

	private DealershipApplication app;
	private Intent requestIntent;
	private WebServiceTask.ResponseListener fetchCallback;
	private String screenName;
	/**
	 * Set when the reply holds a single placeholder record; the All tab then shows a count of 0.
	 */
	private boolean emptyInventory=false;

	/**
	 * Fills R.layout.inv_tab with the title and count; a tab titled with the management string is
	 * fixed at 115 dp wide, e.g. 230 px at a display density of 2.0.
	 */
	private static View createTabView(final Context context, String title,
			int numResult) {

		View view = LayoutInflater.from(context).inflate(R.layout.inv_tab, null);

		if (title.equals(context.getResources().getString(R.string.management))) {
			float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					115, context.getResources().getDisplayMetrics());
			view.setLayoutParams(new LinearLayout.LayoutParams((int) width,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		TextView tv = (TextView) view.findViewById(R.id.text);
		TextView valueView = (TextView) view.findViewById(R.id.invValue);
		valueView.setVisibility(View.VISIBLE);

		valueView.setText("" + numResult);

		tv.setTextSize(14);
		tv.setText(title);
		return view;
	}

	/**
	 * The tab ends up showing the activity launched by intent, because the second setContent call
	 * replaces the factory content set just before it.
	 */
	private void addTab(View content, String name, Intent intent,
			int numResult) {
		View tabView = createTabView(tabHost.getContext(), name, numResult);

		TabHost.TabSpec spec = tabHost.newTabSpec(name).setIndicator(tabView)
				.setContent(new InventoryTabContentFactory(this, content));
		spec.setContent(intent);
		tabHost.addTab(spec);
	}

	@Override
	public void onResponse(String response) {
		// A null or empty reply is ignored, so the tab host stays empty.
		if ((response != null) && !TextUtils.isEmpty(response)) {
			parseInventory(response);
		}
	}

	public void parseInventory(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);

			// A non-numeric resultCode throws NumberFormatException, caught by the generic handler
			// below; any value other than 0 adds no tabs.
			int result = Integer
					.parseInt(jsonObject.getString("resultCode"));
			if (result == 0) {
				int newCars = 0;
				int usedCars = 0;

				JSONArray inventory = new JSONArray(jsonObject.getString("inventory"));

				// Stock types other than new/N or used/U count in neither tab, e.g. types "N",
				// "used" and "C" give new 1, used 1 and all 3.
				for (int i = 0; i < inventory.length(); i++) {
					JSONObject invItem = new JSONObject(inventory.getString(i));
					if (invItem.getString("stock_type").toUpperCase()
							.equals("NEW")
							|| invItem.getString("stock_type").toUpperCase()
									.equals("N"))
						newCars++;
					if (invItem.getString("stock_type").toUpperCase()
							.equals("USED")
							|| invItem.getString("stock_type").toUpperCase()
									.equals("U"))
						usedCars++;
				}

				// All three intents carry identical inventory text; InventoryList filters it by
				// the "type" extra.
				Intent allIntent = new Intent(this, InventoryList.class);
				allIntent.putExtra("type", 1);
				allIntent.putExtra("data", jsonObject.getString("inventory"));

				Intent newIntent = new Intent(this, InventoryList.class);
				newIntent.putExtra("type", 2);
				newIntent.putExtra("data", jsonObject.getString("inventory"));

				Intent usedIntent = new Intent(this, InventoryList.class);
				usedIntent.putExtra("type", 3);
				usedIntent.putExtra("data", jsonObject.getString("inventory"));

				// A single record with blank or "null" fields means there is no real inventory
				if(inventory.length()==1){
				JSONObject invItem = new JSONObject(inventory.getString(0));
				String stockNumber = invItem.getString("stock_number");
				String year = invItem.getString("year");
				String maker = invItem.getString("c_make");
				String modelType = invItem.getString("model_type");
				
				if (stockNumber != null && year != null && maker != null &&
						modelType != null) {
					if ((stockNumber.equalsIgnoreCase("null")
							&& year.equalsIgnoreCase("null")
							&& maker.equalsIgnoreCase("null")
							&& modelType
									.equalsIgnoreCase("null"))
							|| (TextUtils.isEmpty(stockNumber)
									&& TextUtils.isEmpty(modelType)
									&& TextUtils.isEmpty(maker) && TextUtils
										.isEmpty(year))) {

						emptyInventory = true;
					}

				}
				
				}
				// The All count is the raw array length, which can include records that
				// InventoryList skips for a blank stock number.
				if (!emptyInventory)
					addTab(new TextView(this), getResources().getString(
							R.string.all), allIntent, inventory.length());
				else
					addTab(new TextView(this), getResources().getString(
							R.string.all), allIntent, 0);

				// Tabs are added in the order All, New, Used.
				addTab(new TextView(this), getResources().getString(
						R.string.new_txt), newIntent, newCars);
				addTab(new TextView(this), getResources().getString(
						R.string.used), usedIntent, usedCars);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK on request 111 closes the tab screen with RESULT_OK as well.
		if (resultCode == RESULT_OK && requestCode == 111) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {

		// The screen dimension set in onCreate is cleared before leaving; onDestroy clears it too.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home:
			// Home finishes with RESULT_OK and back with RESULT_CANCELED, so the caller can tell
			// the two exits apart.
			DealershipApplication.trackEvent("button_click",
					getResources().getString(R.string.home_clicked));
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.back:
			DealershipApplication.trackEvent("button_click",
					getResources().getString(R.string.back_clicked));
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.inventory_list_tab);
		screenName = getResources().getString(R.string.inventory_list_screen);
		DealershipApplication.setCustomDimension(screenName);
		app = (DealershipApplication) getApplicationContext();
		fetchCallback = this;
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		backButton = (Button) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);

		app.applyFontToButtons(new Button[] { backButton });
		titleView.setText(getResources()
				.getString(R.string.inventory_result));
		headerLayout.setBackgroundResource(R.drawable.top_bg_inv);
		app.applyFontToTextViews(new TextView[] { titleView });

		requestIntent = getIntent();
		tabHost = getTabHost();
		tabHost.setup();

		JSONObject inventoryObject = new JSONObject();

		try {
			// A true "all" extra sends only the webservice key with no filters; if "all" is
			// present but false, the request object stays empty.
			if (requestIntent.hasExtra("all")) {
				if (requestIntent.getBooleanExtra("all", false))
					inventoryObject.put("webservice",
							DealershipApplication.getInventoryAllAction);
			} else {
				inventoryObject.put("webservice",
						DealershipApplication.getInventoryOtherCategoriesAction);

				// A missing make, model or year is sent as "%".
				if (requestIntent.hasExtra("make"))
					inventoryObject.put("cMake",
							requestIntent.getStringExtra("make"));

				else
					inventoryObject.put("cMake", "%");

				if (requestIntent.hasExtra("model"))
					inventoryObject.put("sModel",
							requestIntent.getStringExtra("model"));
				else
					inventoryObject.put("sModel", "%");

				if (requestIntent.hasExtra("year"))
					inventoryObject.put("year",
							requestIntent.getStringExtra("year"));
				else
					inventoryObject.put("year", "%");

				// minPrice defaults to "0" and is overwritten below only for a ">" price.
				inventoryObject.put("minPrice", "0");

				// E.g. "< $20,000" becomes maxPrice "20000" with minPrice "0", while "> $50,000"
				// becomes minPrice "50000" with maxPrice "10000000".
				if (requestIntent.hasExtra("price")) {
					String price = requestIntent.getStringExtra("price")
							.replace("< ", "").replace("> ", "")
							.replace("$", "").replace(",", "");
					if (requestIntent.getStringExtra("price").contains("<")) {
						inventoryObject.put("maxPrice", price);
					} else {
						inventoryObject.put("minPrice", price);
						inventoryObject.put("maxPrice", "10000000");
					}
				} else
					inventoryObject.put("maxPrice", "10000000");
			}
		} catch (JSONException e1) {
			// On a JSONException the request is still sent with whatever keys were already put.
			e1.printStackTrace();
		}

		WebServiceTask serviceTask = new WebServiceTask(this,
				fetchCallback);
		// The fetch runs asynchronously; tabs appear only once onResponse receives a
		// non-empty response.
		serviceTask.execute(inventoryObject.toString());

	}

	@Override
	protected void onDestroy() {

		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Records a screen view on each start, using the screen name set as the custom dimension
		// in onCreate.
		DealershipApplication.trackScreenView();
	}

}
