/*
 * Prepares a WebView from the activity to fetch a page's HTML. It hides the view, enables
 * JavaScript and images, registers the bridge that receives the markup, installs an HtmlViewClient
 * and loads the URL. Setting the listener counter to 0 first is what lets PageScriptRunnable
 * inject its script once after the load.
 */
package com.pellatro.com.yardimciga.app;

import android.view.View;
import android.webkit.WebView;

class HtmlViewerSetup implements Runnable {
    final CEYDActivity activity;
    final CThreadListener listener;
    final String url;

    HtmlViewerSetup(final CEYDActivity activity, final CThreadListener listener, final String url) {
        this.activity = activity;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void run() {
        final WebView webView = this.activity.findViewById(R.id.zc);
        this.listener.counter = 0;
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            // The name HtmlViewer must match the object called by the script that
            // PageScriptRunnable injects.
            webView.addJavascriptInterface(this.activity.new HtmlViewerBridge(CEYDActivity.appContext, this.listener), "HtmlViewer");
            this.url.replace("https://", "").replace("http://", "");
            webView.setWebViewClient(null);
            webView.setWebViewClient(new HtmlViewClient(this, webView));
            webView.loadUrl(this.url);
        }
    }
}
