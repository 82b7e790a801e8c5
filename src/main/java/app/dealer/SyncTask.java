package app.dealer;

import android.content.Context;

import com.dorrarel.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the dealer information (action GetDealerInfo) and hands the reply text, or an empty
 * text when the call failed, to the listener on the main thread. Storing it is the listener's
 * job, through DealerInfoLoader.
 */
public class SyncTask extends WebServiceTask {

    public interface ResultListener {
        void onDataLoaded(String result);
    }

    public static final String DEALER_INFO_ACTION = "GetDealerInfo";

    public SyncTask(Context context, ResultListener listener, boolean showProgress) {
        super(context, listener::onDataLoaded, showProgress);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return super.doInBackground(new JSONObject().put("webservice", DEALER_INFO_ACTION)
                    .put("dealerId", context.getResources().getString(R.string.dealer_id)).toString());
        } catch (JSONException e) {
            return "";
        }
    }
}
