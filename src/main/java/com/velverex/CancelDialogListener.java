/*
 * Dialog button handler for the Settings screen that cancels the dialog whose button was pressed,
 * whichever button that was.
 */
package com.velverex;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
    final Settings settings;
    
    CancelDialogListener(Settings settings)
    {
        this.settings = settings;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
