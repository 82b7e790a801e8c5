/*
 * Cleans up the quote's mileage text each time that field loses focus: commas and "Km" are
 * stripped, the rest is trimmed, and the result is passed through the quote's title-case
 * formatter.
 */
package com.velverex;

import android.view.View;

/**
 * FocusChangeListener for mileage field
 */
class FocusFormatListener implements View.OnFocusChangeListener {

	final MyVehicleQuote quote;

	FocusFormatListener(MyVehicleQuote quote) {

		this.quote = quote;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// reformat mileage on loss of focus
			quote.mileageField.setText(quote.formatter
					.toTitleCase(quote.mileageField.getText().toString()
							.replace(",", "").replace("Km", "").trim()));
		}
	}
}
