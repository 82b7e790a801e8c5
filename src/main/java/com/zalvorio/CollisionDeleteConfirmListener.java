/*
 * Runs when deleting a collision report is confirmed and sends a delete request for collisionId on
 * behalf of the stored user. Online, it reads user_id from the app's private preferences, builds a
 * JSON body from the delete action, the collision id and the user id, and hands it to
 * WebServiceTask, whose reply goes to CollisionInfo's resultListener. The dialog is cancelled
 * whether or not a user id exists; offline, a no-internet message is shown and the dialog stays
 * open.
 */
package com.zalvorio;

import android.content.Context;
import android.content.DialogInterface;

import app.dealer.MessageDialog;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

class CollisionDeleteConfirmListener implements DialogInterface.OnClickListener{

	final CollisionInfo collisionInfo;
	final String collisionId;
	
	CollisionDeleteConfirmListener(CollisionInfo collisionInfo, String collisionId){
		this.collisionInfo = collisionInfo;
		this.collisionId = collisionId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

       if (DealershipApplication.isNetworkAvailable(collisionInfo)) {
    	   JSONObject requestParams = new JSONObject();
           // Reloading the preferences also overwrites the shared collisionInfo.prefs field.
           collisionInfo.prefs = collisionInfo.getSharedPreferences("com.ourisamnchevy",
   				Context.MODE_PRIVATE);
   		String userId = collisionInfo.prefs.getString("user_id", null);
           if (userId != null) {
               try {
           		requestParams.put("webservice", DealershipApplication.deleteCollisionReportAction);
               	requestParams.put("collisionId", this.collisionId);
               	requestParams.put("userId", userId);
               	
               } catch (JSONException e) {
               	e.printStackTrace();
               } catch (Exception e) {
                   e.printStackTrace();
               }
               if (collisionInfo.prefs.contains("user_id")) {
            	    new WebServiceTask(collisionInfo.context, collisionInfo.resultListener).execute(
               		 requestParams.toString());    
               }
           }
           dialog.cancel();
       } else {
    	 new MessageDialog(collisionInfo,
			collisionInfo.getResources().getString(R.string.no_internet));
       }
	}
}
