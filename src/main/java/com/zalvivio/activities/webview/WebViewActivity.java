package com.zalvivio.activities.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvivio.R;
import com.zalvivio.activities.OFCustomActivity;

/**
 * Shows the page given in the "url" extra; links open in the same view.
 */
public class WebViewActivity extends OFCustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
