/*
 * Shows a web page inside this app and gives control back to the screen that opened it. onCreate
 * reads the intent's extras: "from" picks the header image and which buttons show, "title" sets
 * the title, and "website" is the address it loads. Every link goes through UrlWebViewClient,
 * which keeps navigation in the same WebView. When the caller passes a "callback" address,
 * reaching it closes the screen and returns the full address. Back steps through the page history
 * before it closes the screen; Home closes at once with RESULT_OK.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.BaseActivity;
import app.dealer.CrashHandler;
import app.dealer.LoadingDialog;
import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

import java.net.URISyntaxException;
import java.util.Objects;

@SuppressLint("SetJavaScriptEnabled")
public class MyWebView extends BaseActivity implements View.OnClickListener {

    WebView webView;
    private WebSettings webSettings;
    private Button homeButton,  backButton;
    private String websiteUrl;
    private TextView titleView;
    private RelativeLayout headerLayout;
    private DealershipApplication app;
    private CrashHandler crashHandler;
    private Intent intent;
    LoadingDialog loadingDialog;


    /**
     * With no focused view there is no window token to use, so the call is skipped and nothing
     * happens.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = this.getCurrentFocus();
        if (focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Back walks the WebView's own history first. The screen closes with RESULT_CANCELED only
        // when there is no earlier page or no WebView.
        switch (v.getId()) {
            case R.id.back:
                if (webView != null) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return;
                    }
                }

                setResult(RESULT_CANCELED);
                finish();
                break;

            // Home reports RESULT_OK and hides the soft keyboard while the focused view still has
            // a window, then finishes.
            case R.id.home:
                setResult(RESULT_OK);
                hideKeyboard();
                finish();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.website_view);

        intent = getIntent();

        // This becomes the default handler for uncaught exceptions on every thread of the process
        // and replaces any earlier one. Each onCreate installs a new handler bound to this
        // activity.
        crashHandler = new CrashHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        loadingDialog = new LoadingDialog(MyWebView.this);
        loadingDialog.show();

        // The cast works only when the application class is DealershipApplication. Here it is used
        // just to apply the app's font to the title.
        app = (DealershipApplication) getApplicationContext();

        headerLayout = (RelativeLayout) findViewById(R.id.mainheader);
        titleView = (TextView) findViewById(R.id.title);

        // The caller's "from" value picks the header image, ignoring case. An unrecognised value
        // gets the settings image, and a missing extra gets the plain top_bg image.
        if (intent.hasExtra("from")) {
            String fromData = intent.getStringExtra("from");

            if (fromData.equalsIgnoreCase("service")) {
                headerLayout.setBackgroundResource(R.drawable.top_bg_service);
            } else if (fromData.equalsIgnoreCase("tools")) {
                headerLayout.setBackgroundResource(R.drawable.settings_top_bg);
            } else if (fromData.equalsIgnoreCase("info")) {
                headerLayout.setBackgroundResource(R.drawable.top_bg_info);
            } else if (fromData.equalsIgnoreCase("parking_marker")) {
                headerLayout.setBackgroundResource(R.drawable.top_bg_parking);
            } else if (fromData.equalsIgnoreCase("credit")) {
                headerLayout.setBackgroundResource(R.drawable.top_bg_credit);
            } else if (fromData.equalsIgnoreCase("rewardpoints")) {
                headerLayout.setBackgroundResource(R.drawable.top_bg_rewardpoints);
            } else if (fromData.equalsIgnoreCase("qrscanner")) {
                headerLayout.setBackgroundResource(R.drawable.top_qr);
            } else {
                headerLayout.setBackgroundResource(R.drawable.settings_top_bg);
            }
        } else {
            headerLayout.setBackgroundResource(R.drawable.top_bg);
        }

        if (intent.hasExtra("title")) {
            titleView.setText(intent.getStringExtra("title"));
        } else {
            titleView.setText(getResources().getString(R.string.website));
        }

        app.applyFontToTextViews(new TextView[]{titleView});

        homeButton = (Button) findViewById(R.id.home);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);

        backButton = (Button) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // Reward points hides Home and credit hides Back. INVISIBLE keeps each button's space in
        // the header layout.
        if (intent.hasExtra("from")) {
            if (intent.getStringExtra("from")
                    .equalsIgnoreCase("rewardpoints"))
                homeButton.setVisibility(View.INVISIBLE);
        }

        if (intent.hasExtra("from")) {
            if (intent.getStringExtra("from")
                    .equalsIgnoreCase("credit"))
                backButton.setVisibility(View.INVISIBLE);
        }

        webView = (WebView) findViewById(R.id.webview);
        webSettings = webView.getSettings();
        // JavaScript, pinch zoom and wide-viewport overview mode let desktop-sized pages fit on
        // the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new UrlWebViewClient());
        webView.setOnKeyListener(new WebViewBackKeyListener(this));

        // The address comes only from the "website" extra.
        websiteUrl = getIntent().getStringExtra("website");

        webView.loadUrl(websiteUrl);

    }

    class UrlWebViewClient extends WebViewClient {
        final MyWebView myWebView = MyWebView.this;

        private UrlWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // onPageFinished runs on the main thread, so this Handler posts to the main looper. A
            // CancelWebTimeoutTask is queued 5000 ms after each page finishes.
            new Handler().postDelayed(new CancelWebTimeoutTask(this), 5000);
        }

        @TargetApi(Build.VERSION_CODES.N_MR1)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();

            // This prefix matches the driving-directions address that ParkingMarker builds.
            // parseUri turns such a plain http address into a view intent for it. If no activity
            // resolves, returning true drops the link. If one does, it is started, and the address
            // then also goes on to the string overload below, as it does after a parse error.
            if (uri.toString().startsWith("http://maps.google.com/maps?saddr=")) {
                try {
                    Intent intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                    PackageManager packageManager = getPackageManager();
                    ComponentName componentName = intent.resolveActivity(packageManager);

                    if (componentName != null) {
                        startActivity(intent);
                    } else {
                        return true;
                    }

                } catch (URISyntaxException e) {
                    Log.e("tag", e.getMessage());
                }
            }

            return shouldOverrideUrlLoading(view, uri.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A sign-in page ends at the caller's "callback" address, which goes back as "uri".
            if (intent.hasExtra("callback") && url.startsWith(intent.getStringExtra("callback"))) {
                setResult(RESULT_OK, new Intent().putExtra("uri", url));
                finish();
                return true;
            }
            // The address is loaded explicitly and true is returned, so every other link stays in
            // this WebView instead of going to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
