/*
 * Moves focus to AdditionalInfo's static witness2Phone field on every touch, returning false so
 * the touch is still handled normally.
 */
package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class AdditionalInfoTouchFocusSecondListener implements View.OnTouchListener{

	final AdditionalInfo ai;
	
	AdditionalInfoTouchFocusSecondListener(AdditionalInfo ai){
		this.ai = ai;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		AdditionalInfo.witness2Phone.requestFocusFromTouch();
		return false;
	}
	
}
