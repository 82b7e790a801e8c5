package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class TouchFocusListener implements View.OnTouchListener {

    final OtherDriverInfoFragment fragment;

    TouchFocusListener(
            OtherDriverInfoFragment otherdriverinfofragment){
        this.fragment = otherdriverinfofragment;
        
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Any touch moves focus to the static driver phone field. Returning false lets the view
        // still handle the touch.
        OtherDriverInfoFragment.driverPhoneField.requestFocusFromTouch();
        return false;
    }

}
