/*
 * Hides the soft keyboard when an Other_Driver_Info field reports Enter or the Done action, using
 * the window token of Other_Driver_Info.insurancePolicyField rather than the view that fired.
 */
package com.zalvorio;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class OtherDriverEditorActionListener
    implements android.widget.TextView.OnEditorActionListener
{

    final Other_Driver_Info fragment;

    OtherDriverEditorActionListener(
            Other_Driver_Info other_driver_info)
    {
        this.fragment = other_driver_info;
        
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // Since && binds tighter than ||, this reads as (the event is Enter) or (the action is
        // Done); returning false lets the field still run its default action.
        if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE)
        {
            InputMethodManager inputmethodmanager = (InputMethodManager)Other_Driver_Info.appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmethodmanager.hideSoftInputFromWindow(Other_Driver_Info.insurancePolicyField.getWindowToken(), 0);
        }
        return false;
    }

}
