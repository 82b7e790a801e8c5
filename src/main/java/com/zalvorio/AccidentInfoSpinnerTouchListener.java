/*
 * Marks the vehicle spinner as touched, so AccidentInfoSpinnerListener counts its next selection
 * as a user change.
 */
package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class AccidentInfoSpinnerTouchListener implements android.view.View.OnTouchListener
{
        final AccidentInfo owner;

        AccidentInfoSpinnerTouchListener(AccidentInfo accident_info) {
                owner = accident_info;
        }

        public boolean onTouch(View view, MotionEvent motionevent)
        {
            AccidentInfo.vehicleTouched = true;
            // Returning false lets the spinner handle the touch itself and open.
            return false;
        }

}
