/*
 * Clears the activity's waiting, input and auto-listen state and marks a reply as expected. It
 * then waits for the next user reply through a PreloaderListener, which forwards the reply to the
 * wrapped listener.
 */
package com.pellatro.com.yardimciga.app;

class ResetStateListener extends CThreadListener {
    final CEYDActivity owner;
    final CThreadListener listener;

    ResetStateListener(CEYDActivity activity, boolean active, CThreadListener listener) {
        super(active);
        this.owner = activity;
        this.listener = listener;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.done = true;
        this.owner.stopWaiting();
        this.owner.waitingForInput = false;
        CEYDActivity.autoListen = false;
        this.owner.replyExpected = true;
        this.owner.waitForReply(new PreloaderListener(this, false));
        super.onResult();
    }
}
