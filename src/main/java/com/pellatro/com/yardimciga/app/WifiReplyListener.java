/*
 * Receives the result of the onwifireceived script. It copies the result text to the original
 * listener with counter 987, clears sent and calls that listener's onUpdate.
 */
package com.pellatro.com.yardimciga.app;

class WifiReplyListener extends CThreadListener {
    final WifiRequestTask task;

    WifiReplyListener(final WifiRequestTask task) {
        super();
        this.task = task;
    }

    @Override
    public void onUpdate() {
        this.task.retry.listener.counter = 987;
        this.task.retry.listener.text = this.text;
        this.task.retry.sent[0] = false;
        this.task.retry.listener.onUpdate();
    }
}
