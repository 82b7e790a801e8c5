/*
 * Dismisses the popup window when its cancel view is clicked; nothing on the owner changes, so no
 * photo dialog follows.
 */
package com.zalvorio;

import android.view.View;
import android.widget.PopupWindow;

class AccidentInfoPopupCancelListener implements android.view.View.OnClickListener {
	
	final PopupWindow popupWindow;
	final AccidentInfo owner;
	
	AccidentInfoPopupCancelListener(AccidentInfo info, PopupWindow pw) {
		owner = info;
		popupWindow = pw;
	}

	@Override
	public void onClick(View v) {
		popupWindow.dismiss();
		
	}

	

}
