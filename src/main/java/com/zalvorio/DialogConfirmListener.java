package com.zalvorio;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

/** No button of the save dialog: drops the tab's unsaved edits. */
class DialogConfirmListener implements DialogInterface.OnClickListener{
	/**
	 * Adapter position of the tab that is saved when the dialog is confirmed.
	 */
	final CollisionTabView tabView;
	final int tabPosition;
	final String screenName;
	final boolean goHome;

	DialogConfirmListener(CollisionTabView cv, int index, String screen, boolean home) {
		this.tabView = cv;
		this.tabPosition = index;
		this.screenName = screen;
		this.goHome = home;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clear this tab's pending-change flag first, so the reset and the exit below are not
		// treated as unsaved work. Only this tab's edits are dropped; the other tabs keep their
		// flags.
		if (tabPosition == 0) AccidentInfo.hasChanges = false;
		if (tabPosition == 1) OtherDriverFragment.hasChanges = false;
		if (tabPosition == 2) PoliceInfo.hasChanges = false;
		if (tabPosition == 3) AdditionalInfo.hasChanges = false;
		dialog.cancel();
		this.tabView.handleTabSave(this.tabPosition, true);
		// Marks this screen as done in stored preferences, keyed by its screen name.
		DealershipApplication.storeBooleanPreference(this.screenName, true);

		if(this.goHome){
			 // Hide the keyboard before finishing so it does not stay open over the next screen.
			 InputMethodManager inputManager = (InputMethodManager) tabView.getSystemService(Context.INPUT_METHOD_SERVICE); 
	         if (tabView.getCurrentFocus() != null)
	         inputManager.hideSoftInputFromWindow(tabView.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			tabView.finish();
			DealershipApplication.trackEvent("button_click", tabView.getResources().getString(R.string.home_clicked));
		}
	}
}
