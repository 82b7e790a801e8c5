/*
 * Hosts the news screen as tabs in a FragmentTabHost. A news tab backed by NewsFeedTab is always
 * first, followed by Facebook and Twitter tabs only when the launching intent carries their URL
 * extras. Each tab's tag is its localized name, and onTabChanged copies that tag into the header
 * title. The home button either opens Main or just closes this screen, depending on the
 * "push_home" extra.
 */
package com.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.facebook.android.FacebookFeed;
import com.home.Main;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;
import com.twitter.android.TwitterFeed;

public class NewsTabController extends FragmentActivity implements View.OnClickListener, TabHost.OnTabChangeListener {

	private Button homeButton;
	private TextView titleView;
	private String screenName;
	private FragmentTabHost tabHost;
	private DealershipApplication app;
	private RelativeLayout headerLayout;
	private Intent intent;
	private boolean pushHome;
	
	/**
	 * Builds a tab indicator with centered text. Inflating with a null parent means the layout
	 * root's own layout_* params are not applied.
	 */
	private static View createTabView(final Context context, final String tabName) {
		View view = LayoutInflater.from(context).inflate(R.layout.news_tab,
				null);
		TextView tv = (TextView) view.findViewById(R.id.text);
		tv.setGravity(Gravity.CENTER);
		tv.setText(tabName);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.home) {
			// With push_home the screen is swapped for Main and no click event is tracked.
			// Otherwise the click is tracked and the screen closes back to its caller.
			if(pushHome){
				finish();
				startActivity(new Intent(this, Main.class));
			}else{
				DealershipApplication.trackEvent("button_click",getResources().getString(R.string.home_clicked));
				finish();
			}
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		app = (DealershipApplication) getApplicationContext();
		intent = getIntent();
		titleView = (TextView)findViewById(R.id.title);
		titleView.setText(getResources().getString(R.string.news));
		screenName = getResources().getString(R.string.news_feed_screen);
		// The dimension is set here in onCreate, before onStart reports the screen view.
		DealershipApplication.setCustomDimension(screenName);
		homeButton = (Button)findViewById(R.id.home);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab; realtabcontent is the container the tab fragments are
		// placed into.
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		app.applyFontToTextViews(titleView, homeButton);
		headerLayout = (RelativeLayout)findViewById(R.id.mainheader);
		headerLayout.setBackgroundResource(R.drawable.top_bg_news);
		// The tag and the label are the same string, and the tag is what onTabChanged later
		// receives.
		tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.news))
				.setIndicator(NewsTabController.createTabView(tabHost.getContext(), getResources().getString(R.string.news))),
				NewsFeedTab.class, null);
		if(intent != null){
			if(intent.hasExtra("facebookurl")){
				Bundle args = new Bundle();
				// The URL reaches the tab fragment as an argument under the same key as the intent
				// extra.
				args.putString("facebookurl", intent.getStringExtra("facebookurl"));
				tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.facebook))
						.setIndicator(NewsTabController.createTabView(tabHost.getContext(), getResources().getString(R.string.facebook))),
						FacebookFeed.class, args);
			}
			if(intent.hasExtra("twitter_url")){
				Bundle args = new Bundle();
				args.putString("twitter_url", intent.getStringExtra("twitter_url"));
				tabHost.addTab(tabHost.newTabSpec(getResources().getString(R.string.twitter))
						.setIndicator(NewsTabController.createTabView(tabHost.getContext(), getResources().getString(R.string.twitter))),
						TwitterFeed.class, args);
			}
			// Stays false unless the extra is present.
			if(intent.hasExtra("push_home"))
			pushHome = intent.getBooleanExtra("push_home", false);
		}
		// Registered after the tabs are added, so it reacts only to later switches. The first
		// tab's title was already set above.
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DealershipApplication.trackScreenView();
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tag given to newTabSpec; for example, picking the Twitter tab puts the
		// twitter string in the title.
		if (tabId != null) {
			titleView.setText(tabId);
		}
	}

}
