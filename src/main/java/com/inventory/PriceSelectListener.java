/*
 * Copies the chosen price range into search.selectedPrice. Position 0 ("All") clears the value.
 */
package com.inventory;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for change on price range selection
 * invoked from inventory search screen
 *
 */

class PriceSelectListener implements
	AdapterView.OnItemSelectedListener {

	final InventorySearch search;

	PriceSelectListener(InventorySearch eventTarget) {
	search = eventTarget;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterview, View view,
			int position, long id) {
		// Position 0 is "All" and clears the filter.
		if (position != 0) {
		 search.selectedPrice = search.prices.get(position);
		} else {
		 search.selectedPrice = "";
		 search.priceSpinner.setSelection(0);
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {
	}
}
