/*
 * Runs an HTTP GET in the background and hands the "results" array of the JSON reply to a
 * callback. The constructor stores the context, callback and progress flag and starts a FetchTask
 * with fullurl at once; DealershipApplication.serviceUrl turns fullurl into the request URI.
 * onPreExecute may show a LoadingDialog, and doInBackground reads the whole body into
 * responseText. onPostExecute then closes the dialog, parses the text and calls onResults on the
 * UI thread.
 */
package app.dealer;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class creates a http get request for the given url
 * and parses the result
 */

public class JsonFetcher
{
	public interface JsonCallback{
		void onResults(JSONArray results);
	}
	private JSONArray results;
	private JSONObject resultJson;
	private InputStream inputStream = null;
	private String responseText = "";
	private Context context;
	private JsonCallback callback;
	private String url;
	private boolean showProgress = true;
	/**
	 * Must be called on the UI thread, because the constructor itself calls AsyncTask.execute.
	 */
	public JsonFetcher(Context context, JsonCallback callback, String fullurl, String url, boolean showProgress){
		try
		{
			this.url = url;
			this.context = context;
			this.callback = callback;
			this.showProgress = showProgress;
			new FetchTask().execute(fullurl);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private class FetchTask extends AsyncTask<String, Void, Void>
	{
		private LoadingDialog dialog;
		@Override
        protected Void doInBackground(String... uri) 
		{
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			try
	        {
				DefaultHttpClient httpclient = new DefaultHttpClient();
		        URI u = new URI(com.dorrarel.DealershipApplication.serviceUrl(uri[0]));	        	
		        HttpGet httpGet = new HttpGet();
		        httpGet.setURI(u);
		        HttpEntity entity = httpclient.execute(httpGet).getEntity();
			    inputStream = entity.getContent();
			    
		        try
		        {
		        	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		            StringBuilder sb = new StringBuilder();
		            
		            String line = null;
		            while ((line = reader.readLine()) != null)
		            {
		                // A newline is added after each line, so the body keeps its line breaks,
		                // with one extra at the end.
		                sb.append(line + "\n");
		            }
		            
		            inputStream.close();
		            // On any network or read failure responseText stays empty. The JSONObject
		            // parse in onPostExecute then throws, and the callback is not called (the
		            // dialog is closed before it).
		            responseText = sb.toString();
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
	        } 
	        catch (Exception e)
	        {
	            e.printStackTrace();
	        }
			return null;
        }
		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// The dialog goes first, so a failed call does not leave it up.
			if(showProgress)
				dialog.dismiss();
			try
			{
				
				resultJson = new JSONObject(responseText);
				if(resultJson != null)
					results = resultJson.getJSONArray("results");
				// When the reply has no "results" key, getJSONArray throws and onResults is not
				// called.
				callback.onResults(results);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute()
		{
			if(showProgress)
			{
				dialog = new LoadingDialog(context);
				dialog.show();
			}
			super.onPreExecute();
		}
	}	
}
