package app.dealer;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.dorrarel.DealershipApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Sends one request to the dealer's web service and hands the reply text to the listener on the
 * main thread, or an empty text when the call failed (the listeners skip an empty reply, and some
 * parse whatever is not null). With a JSON string it posts that JSON to
 * DealershipApplication.masterApiUrl (the "webservice" key names the action); with name-value
 * pairs it posts them as a form to the given URL.
 */
public class WebServiceTask extends AsyncTask<String, Void, String> {

    public interface ResponseListener {
        void onResponse(String response);
    }

    final Context context;
    private final ResponseListener listener;
    private final boolean showProgress;
    private List<BasicNameValuePair> formFields;
    private String url = DealershipApplication.masterApiUrl;
    private LoadingDialog dialog;

    public WebServiceTask(Context context, ResponseListener listener) {
        this(context, listener, true);
    }

    public WebServiceTask(Context context, boolean showProgress) {
        this(context, null, showProgress);
    }

    WebServiceTask(Context context, ResponseListener listener, boolean showProgress) {
        this.context = context;
        this.listener = listener;
        this.showProgress = showProgress;
    }

    public WebServiceTask(Context context, ResponseListener listener, List<BasicNameValuePair> formFields, String url) {
        this(context, listener);
        this.formFields = formFields;
        this.url = url;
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
            String body;
            String type;
            if (formFields != null) {
                StringBuilder form = new StringBuilder();
                for (BasicNameValuePair field : formFields) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(field.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
                }
                body = form.toString();
                type = "application/x-www-form-urlencoded; charset=utf-8";
            } else {
                body = params[0];
                type = "application/json; charset=utf-8";
            }
            String reply = post(url, body, type);
            return reply == null ? "" : reply;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static String post(String url, String body, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(DealershipApplication.serviceUrl(url)).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            StreamUtils.copyStream(in, reply);
            in.close();
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (dialog != null && dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onResponse(result);
        }
    }
}
