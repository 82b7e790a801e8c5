package com.zalvorio;

import android.view.View;
import android.widget.TextView;

/**
 * Click listener of a row's delete icon: passes the row key and title
 * on to the collision screen, which asks before deleting.
 */
class TextSubmitClickListener implements View.OnClickListener{

	final CollisionInfo.CollisionAdapter ca;
	final String key;
	final TextView titleView;
	
	TextSubmitClickListener(CollisionInfo.CollisionAdapter ca, String key,
			TextView titleView){
		
		this.ca = ca;
		this.key = key;
		this.titleView = titleView;
	}
	
	@Override
	public void onClick(View v) {

		// Rows without a key ignore the click. Exceptions from confirmDelete are printed and
		// swallowed, so a bad row does not end the click handler with an error.
		if (key != null) {
				try {
	 		 ca.collisionInfo.confirmDelete(key,
	 		  titleView.getText().toString());
		 } catch (ArrayIndexOutOfBoundsException e) {
			 e.printStackTrace(); 
		 } catch (Exception e) {
			 e.printStackTrace(); 
		 } 
   }
	}
}
