/*
 * On any touch, moves focus to Other_Driver_Info.driverPhoneField whichever view was touched;
 * returning false leaves the touched view to handle the event as well.
 */
package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class OtherDriverTouchFocusListener
    implements android.view.View.OnTouchListener
{

    final Other_Driver_Info fragment;

    OtherDriverTouchFocusListener(
            Other_Driver_Info other_driver_info)
    {
        this.fragment = other_driver_info;
        
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        Other_Driver_Info.driverPhoneField.requestFocusFromTouch();
        return false;
    }

}
