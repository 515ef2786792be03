package com.allaza.AGEphone.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Shows the page of an action URL, given as the intent's data. ActionUrlHandler opens it on call
 * events, with the call's data already put into the URL.
 */
public class WebActivity extends BaseActivityClasses.BaseActivity {

    private static final String LOG_TAG = "WebActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links followed on the page stay in this view instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getDataString();
        ManagedLog.d(LOG_TAG, "onCreate() url = %s", url);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
