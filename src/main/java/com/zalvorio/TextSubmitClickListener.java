package com.zalvorio;

import android.view.View;
import android.widget.TextView;

/**
 * Click listener that passes the row key and the entered address
 * on to the collision screen.
 */
class TextSubmitClickListener implements View.OnClickListener{

	final CollisionInfo.CollisionAdapter ca;
	final String key;
	final TextView address;
	
	TextSubmitClickListener(CollisionInfo.CollisionAdapter ca, String key,
			TextView address){
		
		this.ca = ca;
		this.key = key;
		this.address = address;
	}
	
	@Override
	public void onClick(View v) {

		// Rows without a key ignore the click. Exceptions from confirmDelete are printed and
		// swallowed, so a bad row does not end the click handler with an error.
		if (key != null) {
				try {
	 		 ca.collisionInfo.confirmDelete(key,
	 		  address.getText().toString());
		 } catch (ArrayIndexOutOfBoundsException e) {
			 e.printStackTrace(); 
		 } catch (Exception e) {
			 e.printStackTrace(); 
		 } 
   }
	}
}
