/*
 * On any touch, moves focus to OtherDriverFragment.driverPhoneField whichever view was touched;
 * returning false leaves the touched view to handle the event.
 */
package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {

    final OtherDriverFragment fragment;

    TouchFocusListener(
            OtherDriverFragment otherdriverinfofragment){
        this.fragment = otherdriverinfofragment;
        
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        OtherDriverFragment.driverPhoneField.requestFocusFromTouch();
        return false;
    }

}
