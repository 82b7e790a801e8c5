/*
 * Cancels the dialog whichever button was pressed, so the dialog's cancel handling runs.
 */
package com.zalvorio;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener{
	
	final CollisionInfo info;
	
	DialogCancelListener(CollisionInfo info){
		this.info = info;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
