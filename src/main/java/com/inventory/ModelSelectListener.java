/*
 * Refreshes the year list when the model choice changes. A real model is stored and years are
 * requested for that make and model. "All" clears the model and, only when a make is set, requests
 * years for the make with "%" as the model. With no make chosen, "All" sends no request.
 */
package com.inventory;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener for change on model spinner selection
 * invoked from inventory search screen
 *
 */

class ModelSelectListener implements AdapterView.OnItemSelectedListener {
	final InventorySearch search;

	ModelSelectListener(InventorySearch eventTarget) {
	 search = eventTarget;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterview, View view,
			int position, long id) {
		// Position 0 is "All", so any other position indexes a real model in search.models.
		if (position != 0) {
		  search.selectedModel = search.models.get(position);
			JSONObject request = new JSONObject();

			try {
				request.put("webservice", DealershipApplication.getYearsAction);
				request.put("cMake", search.selectedMake);
				request.put("sModel", search.selectedModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		   new WebServiceTask(search, search.searchListener).execute(request.toString());
		} else {
		  search.selectedModel = "";
		  // Without a make there is nothing to narrow the years by, so no request goes out.
		  if (!TextUtils.isEmpty(search.selectedMake)) {
			  JSONObject reqObj = new JSONObject();
				try {
					reqObj.put("webservice", DealershipApplication.getYearsAction);
					reqObj.put("cMake", search.selectedMake);
					reqObj.put("sModel", "%");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  new WebServiceTask(search, search.searchListener).execute(reqObj.toString());
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {}

}
