/*
 * Listens to the card-type spinner. It copies the selected label into the activity's cardType
 * field and hides the soft keyboard using the cardholder-name input's window token. The keyboard
 * is hidden whether an item is selected or the selection is cleared.
 */
package com.payment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class CardTypeListener implements AdapterView.OnItemSelectedListener {
    final PaymentWebviewActivity activity;

    CardTypeListener(PaymentWebviewActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
                               long id) {
        // The label is stored exactly as shown. CardValidator matches "American Express" and
        // "Diners Club" case-sensitively for CVV and number length, but lowercases the type before
        // checking it against its cardTypes list.
        activity.cardType = parent.getItemAtPosition(pos).toString();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.cardHolderNameInput.getWindowToken(), 0);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.cardHolderNameInput.getWindowToken(), 0);

    }
}
