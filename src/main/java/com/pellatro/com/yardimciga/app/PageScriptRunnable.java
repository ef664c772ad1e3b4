/*
 * Injects script that sends the page's full HTML to the HtmlViewer bridge. Counter 0 allows this
 * once; setting it to 1 stops later page-finished events from repeating it.
 */
package com.pellatro.com.yardimciga.app;

class PageScriptRunnable implements Runnable {
    final HtmlViewClient client;

    PageScriptRunnable(final HtmlViewClient client) {
        super();
        this.client = client;
    }

    @Override
    public void run() {
        if (this.client.setup.listener.counter == 0) {
            this.client.view.loadUrl("javascript:HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            this.client.setup.listener.counter = 1;
        }
    }
}
