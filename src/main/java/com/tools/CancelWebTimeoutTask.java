/*
 * Runnable that cancels the loading dialog of the MyWebView reached through the given web view
 * client.
 */
package com.tools;

class CancelWebTimeoutTask implements Runnable {
	
	final MyWebView.UrlWebViewClient owner;
	
	CancelWebTimeoutTask(MyWebView.UrlWebViewClient webViewClient) {
		owner=webViewClient;
	}
	@Override
	public void run()	{
		owner.myWebView.loadingDialog.cancel();

	}

}
