/*
 * Positive button of the Tools profile dialog. It picks the next screen from the user id and
 * vehicle cursor that Tools.openCollisionMenu loads just before showing the dialog. The screen is
 * started with request code 111, so Tools.onActivityResult handles its result.
 */
package com.tools;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalvorio.CollisionInfo;
import com.dorrarel.DealershipApplication;
import com.velverex.UserProfile;
import com.velverex.VehicleProfileForm;

class ProfileDialogClickListener implements DialogInterface.OnClickListener {
		
		final Tools tools;
		ProfileDialogClickListener(Tools tools) {
			this.tools = tools;
		}
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			Intent intent;
			
			if(tools.userId==null){
				intent = new Intent(tools.getBaseContext(), UserProfile.class);
			}else if(tools.profileCursor.getCount() == 0 ){
				// The vehicle image path is set to an empty string before the form for a first
				// vehicle opens.
				DealershipApplication.setVehicleImagePath("");
				intent = new Intent(tools.getBaseContext(), VehicleProfileForm.class);
			}else{
				intent = new Intent(tools.getBaseContext(), CollisionInfo.class);
			}

			tools.startActivityForResult(intent, 111);
		}
	}
