package com.home;

import android.content.DialogInterface;

/** The create-profile dialog's Cancel: closes the dialog. */
class CancelProfileListener implements DialogInterface.OnClickListener {

    final Main activity;

    CancelProfileListener(Main activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
