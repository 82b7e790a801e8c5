/*
 * Shows a dealer news list, either as a standalone screen with a header and home button or without
 * them. onCreate wires the views, builds a FeedAdapter over newsItems and, when a network is
 * available, sends a JSON request through WebServiceTask with this activity as its listener. The
 * reply comes back through onResponse to parseNews, which appends one map per news entry to
 * newsItems and refreshes the adapter. The intent extras "header" and "push_home" decide whether
 * the home button is shown and where it leads.
 */
package com.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.FeedAdapter;
import app.dealer.WebServiceTask;

import com.home.Main;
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

public class NewsFeed extends BaseActivity implements WebServiceTask.ResponseListener, View.OnClickListener{
	private Button homeButton;
	private TextView titleView;
	private RelativeLayout headerLayout;
	private RelativeLayout newsFeedView;
	private TextView noDataView;
	private Intent intent;
	private boolean showHeader;
	private FeedAdapter adapter;
	/**
	 * Backing list shared with the adapter. parseNews appends to it in place, so
	 * notifyDataSetChanged can show new rows without building a new adapter.
	 */
	private ArrayList<HashMap<String,String>> newsItems = new ArrayList<HashMap<String,String>>();
	private ListView newsListView;
	private CrashHandler exceptionHandler;
	private boolean pushHome;
	
	
	@Override
	public void onResponse(String result) {
		// A null or empty reply is dropped, and the list stays as it was.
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
			// Only resultCode 0 is handled; any other code leaves both the list and the no-data
			// view untouched.
			if(resultCode == 0){
				newsJarr =  new JSONArray(jObj.getString("news"));
				int newsCount = newsJarr.length();
				// An empty "news" array adds no rows and shows the no-data view instead.
				if(newsCount > 0){
					for(int k=0;k<newsJarr.length();k++){
						HashMap<String, String> item = new HashMap<String, String>();
						JSONObject newsObj = new JSONObject(newsJarr.getString(k));
						// Each row map carries "desc", "comments" and a display-ready "date". A
						// missing key throws JSONException, which skips the remaining entries and
						// also the adapter refresh below.
						item.put("desc", newsObj.getString("desc"));
						item.put("comments", newsObj.getString("comments"));
						// If parsing fails this stays the current time, so the row shows a
						// relative time of roughly now.
						Date convertedDate = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						TimeZone tz = TimeZone.getTimeZone("America/Toronto");
						// Server times are read as Toronto time by this formatter alone; the
						// process-wide default zone stays the device's.
						dateFormat.setTimeZone(tz);
						try {
							convertedDate = dateFormat.parse(newsObj.getString("date"));
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// Turns the absolute time into text relative to the device clock; for
						// example, a server time three hours before now becomes "3 hours ago".
						String updatedAt = DateUtils.getRelativeTimeSpanString(convertedDate.getTime()) + "";
						item.put("date", updatedAt);
						newsItems.add(item);
					}
				}else{
					noDataView.setVisibility(View.VISIBLE);
				}
				newsListView.setAdapter(adapter);
				// Rows were added to the list the adapter already holds, so this refresh is what
				// makes them appear.
				adapter.notifyDataSetChanged();
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.home) {
			if(pushHome){
				DealershipApplication.trackEvent("button_click",getResources().getString(R.string.home_clicked));
				finish();
				// Starting Main after finish() still works because the activity is only torn down
				// after this handler returns. With push_home set, the screen is replaced by Main
				// rather than returning to its caller.
				startActivity(new Intent(this, Main.class));
			}else{
				DealershipApplication.trackEvent("button_click",getResources().getString(R.string.home_clicked));
				// Stores the "search" flag and sets RESULT_OK before finishing, so the launching
				// activity receives that result.
				DealershipApplication.putBooleanPreference("search", true);
				setResult(Activity.RESULT_OK);
				finish();
			}
			
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_feed);
		titleView = (TextView)findViewById(R.id.title);
		newsFeedView = (RelativeLayout)findViewById(R.id.news_feed_view);
		intent = getIntent();
		// Both flags stay false unless their extra is present, so a plain launch hides the header
		// and takes the non-push home path.
		if(intent.hasExtra("header"))
		showHeader = intent.getBooleanExtra("header", false);
		if(intent.hasExtra("push_home"))
		pushHome = intent.getBooleanExtra("push_home", false);
		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_bg_news);
		if(showHeader){
			titleView.setVisibility(View.VISIBLE);
			headerLayout.setVisibility(View.VISIBLE);
			// The home button is looked up and given its listener only here, so onClick can
			// receive R.id.home only when the header is shown.
			homeButton = (Button)findViewById(R.id.home);
			homeButton.setOnClickListener(this);
			newsFeedView.setBackgroundResource(R.drawable.central_bg);
			homeButton.setVisibility(View.VISIBLE);
			titleView.setText(getResources().getString(R.string.news));
		}else{
			headerLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.GONE);
		}
		
		newsListView = (ListView)findViewById(R.id.newsFeedList);
		noDataView = (TextView)findViewById(R.id.noData);
		adapter = new FeedAdapter(this, newsItems, 3);
		newsListView.setAdapter(adapter);
		
		exceptionHandler = new CrashHandler(this);
		// Installs a process-wide handler, replacing any handler set before each time this screen
		// is created.
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		
		// With no network no request is sent, so the list stays empty and the no-data view stays
		// hidden.
		if (DealershipApplication.isNetworkAvailable(getBaseContext())) {
			JSONObject jObj = new JSONObject();
			try {
				// The request is a two-key JSON object. If put throws, the keys added before the
				// failure are still sent.
				jObj.put("webservice", DealershipApplication.getNewsAction);
				jObj.put("dealerId",getResources().getString(R.string.dealer_id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			new WebServiceTask(this, this).execute(jObj.toString());
		}
		
	}

}
