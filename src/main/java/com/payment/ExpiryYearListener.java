/*
 * Listens to the expiry-year spinner. It parses the selected item into the activity's integer
 * expiryYear and hides the soft keyboard using the card-number input's window token. When the
 * selection is cleared, the previous value is kept.
 */
package com.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class ExpiryYearListener implements AdapterView.OnItemSelectedListener {
    final PaymentWebviewActivity activity;
    ExpiryYearListener(PaymentWebviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // If the item's text is not an integer, parseInt throws NumberFormatException.
        activity.expiryYear = Integer.parseInt(parent.getItemAtPosition(pos).toString());
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.cardNumberInput.getWindowToken(), 0);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
