/*
 * Builds an AlertDialog whose yes button goes to PositiveClickListener and whose no button goes to
 * LoadErrorClickListener, and offers two static logging helpers.
 */
package app.dealer;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrarel.R;

/* 
 * utility class to alert the user with popup
 * message dialog
 */

public class MessageDialog2 
{
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private TextView messageView;
	
	public static void logDebug(String TAG, String message)
	{
		Log.d(TAG, message);
	}
	
	public static void logInfo(String TAG, String message)
	{
		Log.i(TAG, message);
	}
	
	public void showDialog(Context activity, String title, String message)
	{
		builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setIcon(R.drawable.google_play);
		builder.setPositiveButton(activity.getResources().getString(R.string.yes), new PositiveClickListener(this, activity));
		builder.setNegativeButton(activity.getResources().getString(R.string.no), new LoadErrorClickListener(this, activity));
		dialog = builder.create();
		dialog.show();
		// The message view can only be found after show(), since the dialog builds its content
		// then, so centering has to follow show.
		messageView = (TextView)dialog.findViewById(android.R.id.message);
		messageView.setGravity(Gravity.CENTER);
	}
}
