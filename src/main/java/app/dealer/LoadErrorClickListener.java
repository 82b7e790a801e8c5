/*
 * Handles the negative button of MessageDialog2 by showing a MessageDialog with the
 * could_not_load_view text and then cancelling the clicked dialog.
 */
package app.dealer;

import android.content.Context;
import android.content.DialogInterface;

import com.dorrarel.R;

class LoadErrorClickListener implements DialogInterface.OnClickListener
{
	final MessageDialog2 dialogOwner;
	final Context context;
	
	LoadErrorClickListener(MessageDialog2 dialogOwner, Context context)
	{
		this.dialogOwner = dialogOwner;
		this.context = context;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		new MessageDialog(context, context.getResources().getString(R.string.could_not_load_view));
		dialog.cancel();
	}
}
