/*
 * Opens a collision in the tabbed editor when a row of CollisionInfo's list is picked. It clears
 * the static change and save flags of the four form classes, stores the row's address, vid and
 * collision id in preferences, empties all eight image paths and starts CollisionTabView.
 * vehicles, ids and collisionIds are read at the same list position, so each must have an entry
 * there.
 */
package com.zalvorio;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dorrarel.DealershipApplication;

import java.util.Calendar;

class CollisionItemClickListener implements AdapterView.OnItemClickListener{

	final CollisionInfo ci;
	
	CollisionItemClickListener(CollisionInfo ci){
		this.ci = ci;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        
		AccidentInfo.hasChanges = false;
    	OtherDriverFragment.hasChanges = false;
    	PoliceInfo.hasChanges = false;
    	AdditionalInfo.hasChanges = false;
    	AccidentInfo.saveInProgress = false;
    	OtherDriverFragment.savedFlag = false;
    	PoliceInfo.hasPendingChanges = false;
    	AdditionalInfo.saveNeeded = false;
        
        ci.editor.putString("collision_address", ci.vehicles[position]);
        ci.editor.commit();
        ci.editor.putString("vid",ci.ids[position]);
        ci.editor.commit();
        
        if (ci.collisionIds[position] != null) {
	        ci.selectedIndex = Integer.parseInt(ci.collisionIds[position]);
        } else {
        	// A row without a collision id gets a selectedIndex made by joining the current hour,
        	// minute and second without padding: 9:05:07 gives "957" and 14:30:45 gives 143045.
        	int hoursNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        	int minutesNow = Calendar.getInstance().get(Calendar.MINUTE);
        	int secondsNow = Calendar.getInstance().get(Calendar.SECOND);
        	ci.selectedIndex = Integer.parseInt(
        			String.valueOf(hoursNow) + String.valueOf(minutesNow) + String.valueOf(secondsNow));
        }
        // Such a new row is stored with collision_id -1.
        int collisionId = Integer.parseInt(ci.collisionIds[position] == null ? "-1" : ci.collisionIds[position]);
        ci.editor.putInt("collision_id", collisionId);
        ci.editor.commit();
        // The key is "Insert" plus selectedIndex, for example "Insert957", and it is stored with
        // an empty value.
        ci.editor.putString("Insert" + ci.selectedIndex, "");
        ci.editor.commit();
        // Reset the picture paths for this collision
        DealershipApplication.setImage1Path("");
    	DealershipApplication.setImage2Path("");
    	DealershipApplication.setImage3Path("");
    	DealershipApplication.setImage4Path("");
    	DealershipApplication.setImage5Path("");
    	DealershipApplication.setOtherImage1Path("");
    	DealershipApplication.setOtherImage2Path("");
    	DealershipApplication.setOtherImage3Path("");
        Intent intent = new Intent(ci.getBaseContext(), CollisionTabView.class);
        ci.startActivity(intent);
	}
	
}
