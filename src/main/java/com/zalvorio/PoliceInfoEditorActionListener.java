/*
 * Hides the soft keyboard for the report number field when its editor reports an Enter key or the
 * Done action.
 */
package com.zalvorio;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class PoliceInfoEditorActionListener implements TextView.OnEditorActionListener
{
        final PoliceInfo owner;

        PoliceInfoEditorActionListener(PoliceInfo police_info) {
                owner = police_info;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {

                // Goes on only for an Enter key event or IME_ACTION_DONE; a null event with any
                // other action id returns early.
                if ((event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)
                                && (actionId != EditorInfo.IME_ACTION_DONE)) {
                        return false;
                }

                InputMethodManager imm = (InputMethodManager) PoliceInfo.context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(PoliceInfo.reportField
                                .getWindowToken(), 0);
                // Returns false so the field's default editor action still runs after the keyboard
                // is hidden.
                return false;
        }
}
