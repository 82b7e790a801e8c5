/*
 * Fills the quote's mileage field from the stored record of the vehicle picked in the spinner, and
 * clears the field when the first entry is picked.
 */
package com.velverex;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener for spinner fields
 */
class QuoteSpinnerListener implements AdapterView.OnItemSelectedListener {
	final MyVehicleQuote quote;

	QuoteSpinnerListener(MyVehicleQuote quote) {

		this.quote = quote;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 stands for no vehicle. Any other position indexes vehicleIds, which must line
		// up with the spinner entries and hold integer strings, or parseInt throws.
		if (quote.vehicleSpinner.getSelectedItemPosition() != 0) {

			quote.vehicleDetailCursor = quote.dao.getVehicleById(
					quote.db,
					Integer.parseInt(quote.vehicleIds[quote.vehicleSpinner
							.getSelectedItemPosition()]));
			// An empty cursor leaves whatever mileage text was already shown.
			if (quote.vehicleDetailCursor.getCount() > 0) {

				if (quote.vehicleDetailCursor.moveToNext()) {
					// Fill mileage field
					quote.mileageField.setText(quote.vehicleDetailCursor
							.getString(quote.vehicleDetailCursor
									.getColumnIndex("mileage")));
				}
			}
		} else {
			// Reset mileage field
			quote.mileageField.setText("");
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
