/*
 * Closes the dialog whose button was pressed. The LicenseInfo it is given is stored but never used
 * by the click.
 */
package com.velverex;

import android.content.DialogInterface;

	class DismissListener
    implements android.content.DialogInterface.OnClickListener
{

	final LicenseInfo licenseInfo;

	DismissListener(LicenseInfo licenseInfo)
	{
		super();
		this.licenseInfo = licenseInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

	}

}
