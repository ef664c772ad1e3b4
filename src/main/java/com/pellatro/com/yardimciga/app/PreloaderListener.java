/*
 * Runs once ResetStateListener's wait for a reply completes. When the chat is visible, it echoes
 * the last input into the chat and sets a status. It then passes that input as text to the reset
 * listener's downstream listener and notifies it.
 */
package com.pellatro.com.yardimciga.app;

class PreloaderListener extends CThreadListener {
    final ResetStateListener resetState;

    PreloaderListener(ResetStateListener resetState, boolean active) {
        super(active);
        this.resetState = resetState;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        if (CEYDActivity.chatVisible) {
            this.resetState.owner.addChatEntry(this.resetState.owner.lastInput, true, false, false, false, false, false, "", "preloader", "");
            this.resetState.owner.setStatus(CEYDActivity.getResString(R.string.T0), true);
        }
        this.resetState.listener.text = this.resetState.owner.lastInput;
        this.resetState.listener.onResult();
        super.onResult();
    }
}
