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
    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
        // Opens the system account sync settings screen through the platform's SYNC_SETTINGS
        // action string.
        Intent localIntent = new Intent("android.settings.SYNC_SETTINGS");
        this.settings.startActivity(localIntent);
    }
}
