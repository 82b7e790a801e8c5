package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class AccidentInfoFieldTouchListener implements android.view.View.OnTouchListener
{
        final AccidentInfo owner;

        AccidentInfoFieldTouchListener(AccidentInfo accident_info) {
                owner = accident_info;
        }

        /**
         * After this is set, weather selections mark hasChanges. Returns false so the touch
         * still reaches the view.
         */
        public boolean onTouch(View view, MotionEvent motionevent)
        {
            AccidentInfo.weatherTouched = true;
            return false;
        }
}
