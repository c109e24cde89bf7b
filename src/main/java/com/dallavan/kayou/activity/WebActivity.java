/*
 * Opens a page inside a WebView on a BaseActivity screen. init reads the title and address from
 * the Intent, wires the top back arrow, turns on JavaScript and DOM storage, and loads the page. A
 * chrome client drives the progress bar during loading, onKeyDown uses the hardware back key for
 * page history, and onDestroy frees the view.
 */
package com.dallavan.kayou.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.kayou.R;
import com.dallavan.kayou.base.BaseActivity;

/**
 * Shows the page at the extra "url" under a title bar reading the extra "title". Links open in
 * the same view; back goes back in the page history first.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    public int initLayout() {
        return R.layout.activity_web;
    }

    @Override
    public void init() {
        // Either extra may be missing: a null title leaves the bar blank, and the url is
        // null-checked before loading.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.top_title)).setText(title);
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-bar arrow closes the screen outright and skips page history, unlike the
                // hardware back key.
                finish();
            }
        });
        final ProgressBar progress = findViewById(R.id.web_progress);
        webView = findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide view port together with overview mode fits pages laid out at desktop width to the
        // screen instead of opening them zoomed in.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps link taps inside this view instead of handing them to an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new page starts.
                progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while there is page history; on the first page it falls through,
        // and the activity closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Releases the WebView's resources together with the screen; the view must not be used
            // after this.
            webView.destroy();
        }
        super.onDestroy();
    }
}
