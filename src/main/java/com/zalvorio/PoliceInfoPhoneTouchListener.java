/*
 * Moves focus to the phone field on touch, and returns false so the field still handles the touch
 * itself.
 */
package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class PoliceInfoPhoneTouchListener implements android.view.View.OnTouchListener
{
    final PoliceInfo owner;

    PoliceInfoPhoneTouchListener(PoliceInfo police_info) {
        this.owner = police_info;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        PoliceInfo.phoneField.requestFocusFromTouch();
        return false;
    }
}
