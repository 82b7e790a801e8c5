package app.dealer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** The Play-services prompt's Yes: opens the store page of Google Play services. */
class PositiveClickListener implements DialogInterface.OnClickListener {

    final MessageDialog2 dialogOwner;
    final Context context;

    PositiveClickListener(MessageDialog2 dialogOwner, Context context) {
        this.dialogOwner = dialogOwner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
        }
    }
}
