/*
 * Dismisses the login-failed alert when its OK button is pressed, keeping the RewardForm it was
 * made for.
 */
package com.velnelin;

import android.content.DialogInterface;

class RewardFormDialogListener implements DialogInterface.OnClickListener{
	final RewardForm form;
	RewardFormDialogListener(final RewardForm form){
		this.form=form;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		dialog.dismiss();
	}

}
