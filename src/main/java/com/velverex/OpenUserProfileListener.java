/*
 * Dialog button handler that opens the UserProfile screen from Settings. It marks the screen with
 * view=settings and waits for its result under request code 111.
 */
package com.velverex;

import android.content.DialogInterface;
import android.content.Intent;

class OpenUserProfileListener implements DialogInterface.OnClickListener
{
    final Settings settings;
    
    OpenUserProfileListener(Settings settings)
    {
        this.settings = settings;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(this.settings.getBaseContext(), UserProfile.class);
        intent.putExtra("view", "settings");
        this.settings.startActivityForResult(intent, 111);
    }
}
