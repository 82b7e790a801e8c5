package com.velverex;

import android.content.DialogInterface;

import app.dealer.MessageDialog;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

	/**
	 * On confirm, submits the plates when the network is available. Otherwise it shows the
	 * no-internet message on that screen.
	 */
	class LicenseConfirmListener //Listener that submits the plates
    implements android.content.DialogInterface.OnClickListener
{

	final LicenseInfo licenseInfo;

	LicenseConfirmListener(LicenseInfo licenseInfo)
	{
		super();
		this.licenseInfo = licenseInfo;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//Check the network
        if(DealershipApplication.isNetworkAvailable(licenseInfo))
        {
        	//Submit the values.
        	licenseInfo.submitPlates();
        }

        //Else pop up a message dialog.
        else{
        	new MessageDialog(licenseInfo,licenseInfo.getResources().getString(R.string.no_internet));
        }
	}

}
