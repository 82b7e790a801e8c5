/*
 * Key listener that steps a MyWebView's page history back on the back key and closes the screen
 * once no history is left.
 */
package com.tools;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

class WebViewBackKeyListener implements View.OnKeyListener {
	
	final MyWebView myWebView;
	
	WebViewBackKeyListener(MyWebView myWebView) {
		this.myWebView = myWebView;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every non-down event, such as a key-up, is consumed here, so only the down press acts
		// and the release is not passed on.
		if (event.getAction() != KeyEvent.ACTION_DOWN) 
            return true;
         
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
            if(myWebView.webView.canGoBack())
            {
            	myWebView.webView.goBack();
            	Log.d("canGoBack", "true");
            }
            else
            {
            	Log.d("Unable to Go back", "true");
            	myWebView.onBackPressed();
            }
            return true; 
        } 
             
        // Keys other than back are left to the normal handling.
        return false;
	}

}
