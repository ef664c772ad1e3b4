/*
 * Background step of WifiRetryRunnable that sends the request to the device address and stores the
 * reply on the listener with counter 987. In mode "1", the first reply becomes HTML for an
 * onwifireceived script, whose result arrives through WifiReplyListener. Otherwise the listener is
 * called directly.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import java.io.IOException;

class WifiRequestTask extends AsyncTask {
    final WifiRetryRunnable retry;

    WifiRequestTask(final WifiRetryRunnable retry) {
        super();
        this.retry = retry;
    }

    @Override
    protected Object doInBackground(final Object[] array) {
        String reply = "";
        try {
            this.retry.listener.counter = 987;
            reply = this.retry.activity.sendWifiRequest(this.retry.address);
            this.retry.listener.text = reply;
        }
        catch (IOException ex) {
            ex.printStackTrace();
            // A connection failure shows an error and returns without calling the listener.
            this.retry.activity.showError(this.retry.address + " cihazına bağlanılamadı.");
            return null;
        }
        if ((this.retry.mode.equals("1")) && (!this.retry.sent[0])) {
            // CRLF line breaks become <br> so the reply can be shown as HTML; "on\r\nok" becomes
            // "on<br>ok".
            String replyHtml = reply.trim().replace("\r\n", "<br>");
            if (replyHtml.endsWith("<br>")) {
                replyHtml = replyHtml.substring(0, replyHtml.length() - 4).trim();
            }
            this.retry.sent[0] = true;
            final CEYDActivity activity = this.retry.activity;
            activity.scriptDepth = 0;
            activity.runScript(new String[] { "{!RET onwifireceived " + this.retry.address + "," + replyHtml + "!}" }, new WifiReplyListener(this));
        }
        else if (!this.retry.sent[0]) {
            this.retry.listener.onUpdate();
        }
        return null;
    }
}
