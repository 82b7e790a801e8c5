package app.dealer;

import android.app.ProgressDialog;
import android.content.Context;

/** The modal "Loading..." spinner shown while a request or a page is loading. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
        setIndeterminate(true);
        setMessage(context.getString(com.dorrarel.R.string.loading));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
