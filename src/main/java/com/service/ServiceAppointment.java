/*
 * Shows the online service booking page in a WebView, with a loading dialog that stays up until
 * the first page finishes loading. Links open inside the same WebView.
 */
package com.service;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dealer.LoadingDialog;
import app.dealer.MessageDialog;
import app.BaseFragment;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

public class ServiceAppointment extends BaseFragment {
	private WebView	       webView;
	private WebSettings    webSettings;
	private LoadingDialog  loadingDialog;
	private Context	       context;

	@Override
	public void onStart() {
	    super.onStart();
	    DealershipApplication.trackScreenView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.webview, container, false);
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		context = getActivity();
		// Without a network only a message is shown; the page load below is still attempted.
		if (!DealershipApplication.isNetworkAvailable(context)) {
			new MessageDialog(context, getResources().getString(R.string.no_internet));
		}
		DealershipApplication.setCustomDimension(getResources().getString(R.string.service_appointment_screen));
		loadingDialog = new LoadingDialog(context);
		// Dismissed by ServiceWebClient.onPageFinished once the page has loaded.
		loadingDialog.show();
		webView = (WebView) view.findViewById(R.id.webview);
		webSettings = webView.getSettings();
		// JavaScript is enabled for the booking page, and zoom and wide-viewport settings let the
		// page fit the screen.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webView.loadUrl("https://my.dealersocket.com/SDCP/Appointment/Index?SiteId=VI+E073wZeM%3d&AddressId=REoZjvhYsbA%3d&Country=PT3GdQRrAGg%3d&DriveId=REoZjvhYsbA%3d&opcode=&NoRedirect=1");
		webView.setWebViewClient(new ServiceWebClient());
		return view;
	}

	/**
	 * Loads every clicked link in this WebView and returns true so it never opens in another app.
	 * Each page that finishes loading dismisses the loading dialog.
	 */
	private class ServiceWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loadingDialog.dismiss();
		}
	}
}
