/*
 * Dialog button handler that opens the system sync settings screen through the
 * android.settings.SYNC_SETTINGS intent action, whichever button was pressed.
 */
package com.velverex;

import android.content.DialogInterface;
import android.content.Intent;

class SyncSettingsListener implements DialogInterface.OnClickListener
{
    final Settings settings;
    
    SyncSettingsListener(Settings settings)
    {
        this.settings = settings;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.settings.startActivity(new Intent("android.settings.SYNC_SETTINGS"));
    }
}
