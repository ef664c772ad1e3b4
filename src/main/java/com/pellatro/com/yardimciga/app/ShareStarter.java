/*
 * Starts the share flow by ending any current wait and waiting for the next reply through a
 * passive ShareConfirmListener. The query field holds the word that later confirms sending.
 */
package com.pellatro.com.yardimciga.app;

class ShareStarter extends CThreadListener {
    final CEYDActivity owner;
    final String query;
    final CThreadListener listener;

    ShareStarter(CEYDActivity activity, String query, CThreadListener listener) {
        this.owner = activity;
        this.query = query;
        this.listener = listener;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.owner.stopWaiting();
        this.owner.waitForReply(new ShareConfirmListener(this, this.text, false));
    }
}
