/*
 * Fragment version of the news list shown inside a tab, with the header always hidden.
 * onCreateView inflates the same layout, builds a FeedAdapter over a fresh list and, when online,
 * sends the news request with this fragment as the WebServiceTask listener. onResponse passes the
 * reply to parseNews, which fills the list and refreshes the adapter. Unlike the activity version,
 * parseNews here changes the process-wide default time zone.
 */
package com.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseFragment;
import app.dealer.CrashHandler;
import app.dealer.FeedAdapter;
import app.dealer.WebServiceTask;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedTab extends BaseFragment implements WebServiceTask.ResponseListener{

	private TextView titleView;
	private RelativeLayout headerLayout;
	private RelativeLayout newsFeedView;
	private TextView noDataView;
	private FeedAdapter adapter;
	private ArrayList<HashMap<String,String>> newsItems;
	private ListView newsListView;
	private CrashHandler exceptionHandler;
	private Context context;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.news_feed, container, false);
		context = getActivity();
		// Created anew with each view, so a recreated tab view starts from an empty list and
		// issues a new request.
		newsItems =  new ArrayList<HashMap<String,String>>();
		titleView = (TextView)v.findViewById(R.id.title);
		newsFeedView = (RelativeLayout)v.findViewById(R.id.news_feed_view);
		headerLayout = (RelativeLayout)v.findViewById(R.id.mainheader);
		headerLayout.setVisibility(View.GONE);
		newsFeedView.setBackgroundResource(R.drawable.central_bg);
		titleView.setText(getResources().getString(R.string.news));
		
		newsListView = (ListView)v.findViewById(R.id.newsFeedList);
		noDataView = (TextView)v.findViewById(R.id.noData);
		// getActivity() returns the hosting activity, so the cast to Activity holds while the
		// fragment is attached.
		adapter = new FeedAdapter((Activity) context, newsItems, 3);
		newsListView.setAdapter(adapter);
		
		exceptionHandler = new CrashHandler(context);
		// Replaces the process-wide uncaught-exception handler each time this view is created.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		
		// Offline, no request is sent and neither rows nor the no-data view appear.
		if (DealershipApplication.isNetworkAvailable(context)) {
			JSONObject jObj = new JSONObject();
			try {
				jObj.put("webservice", DealershipApplication.getNewsAction);
				jObj.put("dealerId",getResources().getString(R.string.dealer_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new WebServiceTask(context, this).execute(jObj.toString());
		}
		return v;
    }

	@Override
	public void onResponse(String result) {
		// A null or empty reply is ignored.
		if(result != null && !TextUtils.isEmpty(result)){
			parseNews(result);
		}
		
	}
	
	public void parseNews(String newsFeedResult){
		JSONObject jObj;
		JSONArray newsJarr;

		try{
			jObj = new JSONObject(newsFeedResult);
			int resultCode = Integer.parseInt(jObj.getString("resultCode"));
			// Only resultCode 0 fills the list; any other code changes nothing on screen.
			if(resultCode == 0){
				newsJarr =  new JSONArray(jObj.getString("news"));
				int newsCount = newsJarr.length();
				// An empty array shows the no-data view and adds no rows.
				if(newsCount > 0){
					for(int k=0;k<newsJarr.length();k++){
						HashMap<String, String> item = new HashMap<String, String>();
						JSONObject newsObj = new JSONObject(newsJarr.getString(k));
						item.put("desc", newsObj.getString("desc"));
						item.put("comments", newsObj.getString("comments"));
						// If parsing fails this keeps the current time, so the row reads as
						// roughly now.
						Date convertedDate = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						TimeZone tz = TimeZone.getTimeZone("America/Toronto");
						// Sets the default zone for the whole process, not just this formatter.
						// Any later default-zone date handling in the app then runs in Toronto
						// time. It is set again for every item.
						TimeZone.setDefault(tz);
						dateFormat.setTimeZone(TimeZone.getDefault());
						try {
							convertedDate = dateFormat.parse(newsObj.getString("date"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Relative text against the device clock; for example, a server time three
						// hours old becomes "3 hours ago".
						String updatedAt = DateUtils.getRelativeTimeSpanString(convertedDate.getTime()) + "";
						item.put("date", updatedAt);
						newsItems.add(item);
					}
				}else{
					noDataView.setVisibility(View.VISIBLE);
				}
				newsListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	
	
}
