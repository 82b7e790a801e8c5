/*
 * Hides the soft keyboard for the accident description field when its editor reports an Enter key
 * or the Done action.
 */
package com.zalvorio;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AccidentInfoEditorActionListener implements TextView.OnEditorActionListener
{
    final AccidentInfo owner;

    AccidentInfoEditorActionListener(AccidentInfo accident_info) {
        owner = accident_info;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Goes on only for an Enter key event or IME_ACTION_DONE; a null event with any other
        // action id returns here.
        if((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) && actionId != EditorInfo.IME_ACTION_DONE)
            return false;

        // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
        InputMethodManager imm = (InputMethodManager) AccidentInfo.context.getSystemService("input_method");
        imm.hideSoftInputFromWindow(AccidentInfo.descriptionField.getWindowToken(), 0);
        // Returns false on both paths, so the field's default editor-action handling still runs.
        return false;
    }
}
