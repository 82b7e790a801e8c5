package app.dealer;

import android.content.Context;

/** The dealer-information download as the dealer screen starts it, with its own callback name. */
public class DealerLoadTask extends SyncTask {

    public interface ResultListener {
        void showResultMessage(String result);
    }

    public DealerLoadTask(Context context, final ResultListener listener, boolean showProgress) {
        super(context, new SyncTask.ResultListener() {
            @Override
            public void onDataLoaded(String result) {
                listener.showResultMessage(result);
            }
        }, showProgress);
    }
}
