/*
 * Lets the user narrow the car inventory by make, model, year and price range, then opens the
 * result list with those filters. Filter choices come from the web service: reloadFilters and the
 * select listeners send requests, onResponse passes each reply to dispatchResult, and
 * dispatchResult picks one loader by the key the reply carries. Each loader rebuilds its spinner's
 * list with "All" at index 0, so spinner position 0 always means no filter. The selected* strings
 * are shared with the listener classes, which write them, and onClick reads them; an empty string
 * means the filter is off. onCreate must bind the spinners, set searchListener and load
 * priceRangeValues before it calls reloadFilters.
 */
package com.inventory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import base.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;
import app.dealer.WebServiceTask.ResponseListener;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for performing search action on the inventory data
 * by make, model, year and price range.
 */

public class InventorySearch extends BaseActivity
		implements View.OnClickListener, View.OnTouchListener, ResponseListener {

	Spinner makeSpinner;
	Spinner modelSpinner;
	Spinner yearSpinner;
	Spinner priceSpinner;
	
	/**
	 * Set by SearchTouchListener when the make spinner is touched. MakeSelectListener reloads
	 * every filter on a position-0 selection only while this is true, then sets it back to false.
	 */
	boolean makeTouched = false;
	
	/**
	 * Empty means no filter. loadYears and reloadFilters keep selectedYear and selectedPrice only
	 * if the value is still in the new list.
	 */
	String selectedMake;
	String selectedModel;
	String selectedYear;
	String selectedPrice;
	
	private Button searchButton;
	private Button homeButton;
	private Button clearButton;
	/**
	 * The listeners index these lists by spinner position, so each list is always replaced
	 * together with a new adapter built on it.
	 */
	List<String> makes;
	List<String> models;
	List<String> years;
	List<String> prices;
	private ArrayAdapter<String> makeAdapter;
	private ArrayAdapter<String> modelAdapter;
	private ArrayAdapter<String> yearAdapter;
	private ArrayAdapter<String> priceAdapter;

	private DealershipApplication app;
	
	private RelativeLayout headerLayout;
	private TextView titleView;
	private String screenTitle;
	
	/**
	 * Set to this activity in onCreate and given to every WebServiceTask, so that all replies
	 * arrive at onResponse.
	 */
	ResponseListener searchListener;
	/**
	 * When false, YearSelectListener leaves selectedYear unchanged on a position-0 selection.
	 * MakeSelectListener sets it to false after it reloads the filters.
	 */
	boolean yearResetAllowed = true;
	private CrashHandler crashReporter;
	/**
	 * Fixed price ranges read from resources in onCreate. reloadFilters builds the price spinner
	 * from these, not from a server reply.
	 */
	private String[] priceRangeValues;

	/**
	 * Request the filter values from the web service and reset the spinner adapters.
	 */
	final void reloadFilters() {

		// Both requests go out before the spinners are reset below. Their answers arrive later
		// through onResponse and replace these placeholder lists that hold only "All".
		JSONObject makesRequest = new JSONObject();
		JSONObject yearsRequest = new JSONObject();
		// A JSONException is only printed, and the requests are still sent with whatever keys were
		// put.
		try {
			makesRequest.put("webservice", DealershipApplication.getCMakeAction);
			yearsRequest.put("webservice", DealershipApplication.getAllYearsAction);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new WebServiceTask(this, searchListener)
		.execute(makesRequest.toString());

		new WebServiceTask(this, searchListener)
		.execute(yearsRequest.toString());
		
		//list of makes
		makes = new ArrayList<String>();
		makes.add(getResources().getString(R.string.all));
		makeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, makes);
		makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		makeSpinner.setAdapter(makeAdapter);

		//list of models
		models = new ArrayList<String>();
		models.add(getResources().getString(R.string.all));
		modelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, models);
		modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setAdapter(modelAdapter);
		
		//list of years
		years = new ArrayList<String>();
		years.add(getResources().getString(R.string.all));
		yearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, years);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(yearAdapter);
		
		//list of prices
		prices = new ArrayList<String>();
		prices.add(getResources().getString(R.string.all));
		// Index into prices, not into priceRangeValues: "All" takes slot 0, so a match at i is
		// selected as i + 1. For example, a selectedPrice equal to priceRangeValues[2] gives
		// selected = 3.
		int selected = 0;
		for (int i = 0; i < priceRangeValues.length; ++i) {
			if (!TextUtils.isEmpty(selectedPrice) &&
					selectedPrice.equalsIgnoreCase(priceRangeValues[i])) {
				selected = i + 1;
			}
			prices.add(priceRangeValues[i]);
		}
		
		priceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, prices);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceSpinner.setAdapter(priceAdapter);
		// With no match the spinner shows "All", so the stale value is cleared and not sent by a
		// later search.
		if (selected == 0) {
			selectedPrice = "";
		}
		priceSpinner.setSelection(selected);

	}

	@Override
	public void onResponse(String output) {
		// Null or empty replies are dropped without a message.
		if (output != null && !TextUtils.isEmpty(output)) {
			/*results from webserver*/
			dispatchResult(output);
		}
	}

	/**
	 * Load the result from server to make spinner
	 * @param string JSON array of makes
	 */
	public void loadMakes(String string) {
		makes = new ArrayList<String>();
		makes.add(getResources().getString(R.string.all));
		// A new make list invalidates the chosen make and model, so both are cleared and the model
		// spinner goes back to "All".
		selectedMake = "";
		selectedModel = "";
		modelSpinner.setSelection(0);
		try {
			// Each element is read as a string and parsed again as an object. If parsing fails,
			// the loop stops and keeps the makes added so far; the adapter is still rebuilt.
			JSONArray makeArray = new JSONArray(string);
			for (int i = 0; i < makeArray.length(); i++) {
				JSONObject makerObj = new JSONObject(makeArray.getString(i));
				String make = makerObj.getString("c_make");
				makes.add(make);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		makeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, makes);

		makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		makeSpinner.setAdapter(makeAdapter);
	}

	/**
	 * Load the result from server to models spinner
	 * @param string JSON array of models
	 */
	public void loadModels(String string) {
		models = new ArrayList<String>();
		models.add(getResources().getString(R.string.all));
		// A new model list drops the old model choice.
		selectedModel = "";
		try {
			JSONArray modelArray = new JSONArray(string);
			for (int i = 0; i < modelArray.length(); i++) {
				JSONObject modelObj = new JSONObject(modelArray.getString(i));
				String model = modelObj.getString("s_model");
				models.add(model);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		modelAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, models);
		modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		modelSpinner.setAdapter(modelAdapter);
	}

	/**
	 * Load the result from server to price range spinner
	 * @param string JSON array of price ranges
	 */
	public void loadPriceLists(String string) {
		prices = new ArrayList<String>();
		prices.add(getResources().getString(R.string.all));
		// The server list replaces the resource ranges, and any chosen price is dropped.
		selectedPrice = "";
		try {
			JSONArray priceListArray = new JSONArray(string);
			for (int i = 0; i < priceListArray.length(); i++) {
				JSONObject priceObj = new JSONObject(priceListArray.getString(i));
				String priceRange = priceObj.getString("list");
				prices.add(priceRange);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		priceAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, prices);
		priceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		priceSpinner.setAdapter(priceAdapter);
	}
	
	/**
	 * Load the result from server to year spinner
	 * @param string JSON array of years
	 */
	public void loadYears(String string) {
		years = new ArrayList<String>();
		years.add(getResources().getString(R.string.all));
		yearSpinner.setEnabled(true);
		// The earlier year stays selected if it is in the new list, at index i + 1 after "All".
		// For example, a match at i = 1 selects spinner position 2.
		int selected = 0;
		try {
			JSONArray yearArray = new JSONArray(string);
			
			for (int i = 0; i < yearArray.length(); i++) {
				JSONObject yearobj = new JSONObject(yearArray.getString(i));
				String year = yearobj.getString("year");
				years.add(year);
				if (!TextUtils.isEmpty(selectedYear) &&
						selectedYear.equalsIgnoreCase(yearobj.getString("year"))) {
					selected = i + 1;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		yearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, years);
		yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(yearAdapter);
		// If the earlier year is absent, it is cleared so that it matches the "All" shown.
		if (selected == 0) {
			selectedYear = "";
		}
		yearSpinner.setSelection(selected);
	}

	/**
	 * Dispatch response from server to corresponding spinner view adapter
	 * @param string JSON response from the server
	 */
	public void dispatchResult(String string) {
		try {
			JSONObject reply = new JSONObject(string);
			int resultCode = Integer.parseInt(reply.getString("resultCode"));
			// Only resultCode 0 is handled; any other code is ignored without a message.
			if (resultCode == 0) {
				// The keys are checked in this order, so a reply loads at most one spinner. A
				// reply holding both "cmake" and "years" loads only makes.
				if (reply.has("cmake")) {
					loadMakes(reply.getString("cmake"));
				} else if (reply.has("smodel")) {
					loadModels(reply.getString("smodel"));
				} else if (reply.has("years")) {
					loadYears(reply.getString("years"));
				} else if (reply.has("lists")) {
					loadPriceLists(reply.getString("lists"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reset filters on clear action.
	 */
	private void resetFilters() {
		// Clearing only resets state and selections. onClick then calls reloadFilters to fetch
		// fresh lists.
		selectedMake = "";
		selectedModel = "";
		selectedYear = "";
		selectedPrice = "";
		makeSpinner.setSelection(0);
		makeSpinner.setEnabled(true);
		modelSpinner.setSelection(0);
		yearSpinner.setSelection(0);
		priceSpinner.setSelection(0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 102 reloads every filter list.
		if (requestCode == 102) {
			reloadFilters();
		} else if ((requestCode == 111) && DealershipApplication.getBooleanFlag("search")) {
			DealershipApplication.storeBooleanPreference("search", false);
			setResult(Activity.RESULT_OK);
			finish();
		} else if ((requestCode == 111) && (resultCode == Activity.RESULT_OK)) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears the custom dimension that onCreate set for this screen.
		DealershipApplication.clearCustomDimension();
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:
			//start the search operation
			if (DealershipApplication.isNetworkAvailable(InventorySearch.this)) {
				DealershipApplication.trackEvent("Inventory Search Clicked",
						getResources().getString(R.string.inventory_search_btn));
				Intent searchListIntent = new Intent(getBaseContext(),
						InventoryListTab.class);
				
				// With no filter set, only "all" = true is sent. Otherwise only the non-empty
				// filters become extras: for example, a chosen make and price send "make" and
				// "price" but no "model" or "year".
				if (TextUtils.isEmpty(selectedMake) && TextUtils.isEmpty(selectedModel)
						&& TextUtils.isEmpty(selectedYear) && TextUtils.isEmpty(selectedPrice)) {
					searchListIntent.putExtra("all", true);
				} else {
					if (!TextUtils.isEmpty(selectedMake))
						searchListIntent.putExtra("make", selectedMake);
					if (!TextUtils.isEmpty(selectedModel))
						searchListIntent.putExtra("model", selectedModel);
					if (!TextUtils.isEmpty(selectedYear))
						searchListIntent.putExtra("year", selectedYear);
					if (!TextUtils.isEmpty(selectedPrice))
						searchListIntent.putExtra("price", selectedPrice);
				}
				// The request code 111 is matched in onActivityResult.
				startActivityForResult(searchListIntent, 111);
			} else {
				new MessageDialog(InventorySearch.this,
						getResources().getString(R.string.no_internet));
			}
			break;
		case R.id.clearBtn:
			if (DealershipApplication.isNetworkAvailable(InventorySearch.this)) {
				DealershipApplication.trackEvent("Inventory Clear Clicked",
						getResources().getString(R.string.inventory_search_clear));
				// resetFilters must run first. If it did not, reloadFilters would find the old
				// selectedPrice in priceRangeValues and select it again.
				resetFilters();
				reloadFilters();
			} else {
				new MessageDialog(InventorySearch.this,
						getResources().getString(R.string.no_internet));
			}
			break;
		case R.id.home:
			DealershipApplication.trackEvent("Home pressed",
					getResources().getString(R.string.back_clicked));
			onBackPressed();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.inventory_search);

		//apply crash reporter for the screen
		screenTitle = getResources().getString(R.string.inventory_search_screen);
		DealershipApplication.setCustomDimension(screenTitle);
		app = (DealershipApplication) this.getApplicationContext();
		crashReporter = new CrashHandler(this);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just this screen.
		Thread.setDefaultUncaughtExceptionHandler(crashReporter);
		
		headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.inventory));
		
		homeButton = (Button) findViewById(R.id.home);
		homeButton.setVisibility(Button.VISIBLE);
		homeButton.setOnClickListener(this);
		// Must be set before reloadFilters, which passes it to each WebServiceTask.
		searchListener = this;
		headerLayout.setBackgroundResource(R.drawable.top_bg_inv);
		app.applyFontToTextViews(new TextView[] { titleView });
		makeTouched = false;
		makeSpinner = (Spinner) findViewById(R.id.make);
		modelSpinner = (Spinner) findViewById(R.id.model);
		yearSpinner = (Spinner) findViewById(R.id.year);
		priceSpinner = (Spinner) findViewById(R.id.priceRange);
		searchButton = (Button) findViewById(R.id.searchBtn);
		clearButton = (Button) findViewById(R.id.clearBtn);
		
		// models is still null on a fresh create because reloadFilters has not run yet, so the
		// model spinner starts unclickable. MakeSelectListener makes it clickable when a real make
		// is chosen.
		if (models == null)
			modelSpinner.setClickable(false);
		// Must be loaded before reloadFilters, which loops over it.
		priceRangeValues = getResources().getStringArray(R.array.price_range_values);
		reloadFilters();
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		makeSpinner.setOnTouchListener(new SearchTouchListener(this));

		makeSpinner.setOnItemSelectedListener(new MakeSelectListener(this));
		modelSpinner.setOnItemSelectedListener(new ModelSelectListener(this));
		// onTouch checks this tag before it warns about a missing make.
		modelSpinner.setTag("MODEL");
		modelSpinner.setOnTouchListener(this);

		yearSpinner.setOnItemSelectedListener(new YearSelectListener(this));
		priceSpinner.setOnItemSelectedListener(new PriceSelectListener(this));
	}

	@Override
	protected void onDestroy() {
		DealershipApplication.clearCustomDimension();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.model) {
			Object tag = v.getTag();
			// Touching the model spinner with no make chosen shows a prompt. Returning false lets
			// the spinner handle the touch as usual.
			if (tag.equals("MODEL") && TextUtils.isEmpty(selectedMake)) {
				new MessageDialog(InventorySearch.this,
						getResources().getString(R.string.select_make_to_search));
			}
		}
		return false;
	}
}
