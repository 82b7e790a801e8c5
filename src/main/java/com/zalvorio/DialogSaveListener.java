package com.zalvorio;

import android.content.DialogInterface;

/** Yes button of the save dialog: saves and submits the tab. */
class DialogSaveListener implements DialogInterface.OnClickListener{

	final CollisionTabView tabView;
	final int tabPosition;

	DialogSaveListener(CollisionTabView cv, int index) {
		this.tabView = cv;
		this.tabPosition = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The tab's dirty flag is cleared by saveTabData. After Back or Home the activity finishes
		// once the save reply arrives.
		dialog.cancel();
		this.tabView.handleTabSave(this.tabPosition, false);
	}
}
