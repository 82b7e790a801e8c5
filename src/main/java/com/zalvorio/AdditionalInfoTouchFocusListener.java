/*
 * Moves focus to AdditionalInfo's static witness1Phone field on every touch, returning false so
 * the touch is still handled normally.
 */
package com.zalvorio;

import android.view.MotionEvent;
import android.view.View;

class AdditionalInfoTouchFocusListener implements View.OnTouchListener{

	final AdditionalInfo ai;
	
	AdditionalInfoTouchFocusListener(AdditionalInfo ai){
		this.ai = ai;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		AdditionalInfo.witness1Phone.requestFocusFromTouch();
		return false;
	}
	
}
