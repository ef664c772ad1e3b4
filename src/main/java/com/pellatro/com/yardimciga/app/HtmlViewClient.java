/*
 * Handles page-load events for the page loaded by HtmlViewerSetup. When a page finishes, it waits
 * 250 ms and then posts a PageScriptRunnable, which pulls that page's HTML once.
 */
package com.pellatro.com.yardimciga.app;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class HtmlViewClient extends WebViewClient {
    final HtmlViewerSetup setup;
    final WebView view;

    HtmlViewClient(final HtmlViewerSetup setup, final WebView view) {
        super();
        this.setup = setup;
        this.view = view;
    }

    @Override
    public void onPageFinished(final WebView webView, final String url) {
        url.replace("https://", "").replace("http://", "");
        new Handler().postDelayed(new PageScriptRunnable(this), 250L);
    }
}
