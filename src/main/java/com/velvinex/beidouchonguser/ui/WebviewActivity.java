/*
 * Shows a web page with JavaScript and DOM storage on, taking its title and address from the
 * Intent extras. When the activity receives a new Intent it loads that page instead, and Back
 * walks the page history before leaving the screen.
 */
package com.velvinex.beidouchonguser.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velvinex.beidouchonguser.R;

/**
 * 网页浏览：标题和地址来自 Intent 的 title / url。
 */
public class WebviewActivity extends BaseNewActivity {

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        webview = findViewById(R.id.webview);
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this screen instead of going out to a browser.
        webview.setWebViewClient(new WebViewClient());
        loadPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls return this newer Intent.
        setIntent(intent);
        loadPage(intent);
    }

    private void loadPage(Intent intent) {
        String title = intent.getStringExtra("title");
        // A missing title shows as an empty title bar.
        initTopBar(title == null ? "" : title);
        String url = intent.getStringExtra("url");
        // Without a url the page already showing stays as it is.
        if (url != null) {
            webview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity is torn down.
        webview.destroy();
        super.onDestroy();
    }
}
