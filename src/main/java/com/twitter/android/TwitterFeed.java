package com.twitter.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorrarel.R;

/**
 * Twitter tab of NewsTabController: shows the dealer's page for the "twitter_url" argument.
 */
public class TwitterFeed extends Fragment {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_web_feed, container, false);
		WebView webView = (WebView) v.findViewById(R.id.feedWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the tab.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString("twitter_url"));
		return v;
	}
}
