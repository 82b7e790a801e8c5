/*
 * Copies the chosen year into search.selectedYear. On position 0 ("All"), the value is cleared
 * only while search.yearResetAllowed is true.
 */
package com.inventory;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for change on year spinner selection
 * invoked from inventory search screen
 *
 */
class YearSelectListener implements
		AdapterView.OnItemSelectedListener {

	final InventorySearch search;

	YearSelectListener(InventorySearch eventTarget) {
	  search = eventTarget;
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterview, View view,
			int position, long id) {
		if (position != 0) {
		  search.selectedYear = search.years.get(position);
			search.yearSpinner.setSelection(position);
		} else {
			// After MakeSelectListener reloads the filters, yearResetAllowed is false, so a
			// position-0 event keeps the earlier year for loadYears to select again.
			if (search.yearResetAllowed) {
				search.selectedYear = "";
			}
			search.yearSpinner.setSelection(0);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterview) {
	}
}
