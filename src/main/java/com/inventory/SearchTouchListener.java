package com.inventory;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener for marking the make spinner as touched
 * invoked from inventory search screen
 *
 */

class SearchTouchListener implements View.OnTouchListener {
	final InventorySearch search;

	SearchTouchListener(InventorySearch eventTarget) {
	    search = eventTarget;
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionevent) {
	    // Marks the next "All" make selection as made by the user.
	    search.makeTouched = true;
	    // Returns false so the spinner still gets the touch and opens.
	    return false;
	  }
}
