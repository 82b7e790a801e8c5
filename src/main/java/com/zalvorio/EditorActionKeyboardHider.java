/*
 * Hides the soft keyboard when an OtherDriverFragment field reports Enter or the Done action,
 * using the window token of OtherDriverFragment.policyNumberField rather than the view that fired.
 */
package com.zalvorio;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionKeyboardHider
    implements android.widget.TextView.OnEditorActionListener
{

    final OtherDriverFragment fragment;

    EditorActionKeyboardHider(
            OtherDriverFragment otherdriverinfofragment){
        this.fragment = otherdriverinfofragment;
        
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Since && binds tighter than ||, this reads as (the event is Enter) or (the action is
        // Done); returning false lets the field still run its default action.
        if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)
        {
            InputMethodManager inputmethodmanager = (InputMethodManager)OtherDriverFragment.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmethodmanager.hideSoftInputFromWindow(OtherDriverFragment.policyNumberField.getWindowToken(), 0);
        }
        return false;
    }

}
