package app.dealer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Tells the user a message as soon as it is built: a dialog with an OK button when the context is
 * (or wraps) a running Activity, else a long toast, since a dialog needs an Activity window.
 */
public class MessageDialog {

    private AlertDialog dialog;

    public MessageDialog(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            tell(context, message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tell(context, message);
                }
            });
        }
    }

    private void tell(Context context, String message) {
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != c) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (c instanceof Activity && !((Activity) c).isFinishing()) {
            dialog = new AlertDialog.Builder(c).setMessage(message)
                    .setNeutralButton(android.R.string.ok, null).create();
            dialog.show();
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setGravity(Gravity.CENTER);
            }
        } else {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }

    /** The message is already shown when the object is built; this shows the dialog again if it was closed. */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
