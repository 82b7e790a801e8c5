package app.dealer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import org.json.JSONObject;

/**
 * Downloads the dealer information (action GetDealerInfo) and hands the reply text, or null when
 * the call failed, to the listener on the main thread. Storing it is the listener's job, through
 * DealerInfoLoader.
 */
public class SyncTask extends AsyncTask<String, Void, String> {

    public interface ResultListener {
        void onDataLoaded(String result);
    }

    public static final String DEALER_INFO_ACTION = "GetDealerInfo";

    final Context context;
    private final ResultListener listener;
    private final boolean showProgress;
    private LoadingDialog dialog;

    public SyncTask(Context context, ResultListener listener, boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new LoadingDialog(context);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject request = new JSONObject();
            request.put("webservice", DEALER_INFO_ACTION);
            request.put("dealerId", context.getResources().getString(R.string.dealer_id));
            return WebServiceTask.post(DealershipApplication.masterApiUrl, request.toString(),
                    "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onDataLoaded(result);
        }
    }
}
