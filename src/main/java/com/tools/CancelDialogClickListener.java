/*
 * Negative-button handler for the Tools dialogs; it only cancels the dialog it was clicked in.
 */
package com.tools;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
		
		final Tools tools;
		
		CancelDialogClickListener(Tools tools) {
			this.tools = tools;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}
