/*
 * Handles make choices on the search screen. Position 0 ("All") clears the make and model and,
 * only after a real touch, reloads every filter. Any other position stores the make, makes the
 * model spinner clickable, and sends two requests: models for that make, and years for that make
 * with "%" as the model. Replies go to InventorySearch.onResponse.
 */
package com.inventory;

import android.view.View;
import android.widget.AdapterView;

import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for change on make spinner selection
 * invoked from inventory search screen
 *
 */
class MakeSelectListener implements AdapterView.OnItemSelectedListener {
	final InventorySearch search;

	MakeSelectListener(InventorySearch eventTarget) {
	    search = eventTarget;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    if (position == 0) {
	       search.makes.get(position);

	       search.selectedMake = "";
	       search.modelSpinner.setSelection(0);
	       search.selectedModel = "";
	       // Without this touch check, every position-0 event would reload the filters.
	       // makeTouched is cleared so that the selection event caused by reloadFilters' new
	       // adapter does not reload again.
	       if (search.makeTouched) {
	         search.reloadFilters();
		 	 search.yearResetAllowed = false;
	       	 search.makeTouched = false;
	       }
	   } else {
		   search.modelSpinner.setClickable(true);
	       JSONObject modelsRequest = new JSONObject();

			try {
				modelsRequest.put("webservice", DealershipApplication.getSModelAction);
				
				search.selectedMake = search.makes.get(position);
				modelsRequest.put("cMake", search.selectedMake);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		    new WebServiceTask(search, search.searchListener).execute(modelsRequest.toString());

		    JSONObject yearsRequest = new JSONObject();
			try {
				yearsRequest.put("webservice", DealershipApplication.getYearsAction);
				yearsRequest.put("cMake", search.selectedMake);
				// The same "%" model value that ModelSelectListener sends when the model goes back
				// to "All".
				yearsRequest.put("sModel", "%");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    new WebServiceTask(search, search.searchListener).execute(yearsRequest.toString());
	   }
	}
	

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {
	}
}
