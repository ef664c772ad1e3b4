/*
 * Captures the last input at construction as the content to share. When the dialog result fires,
 * it waits for the confirming reply through a WhatsappCheckListener.
 */
package com.pellatro.com.yardimciga.app;

class WhatsappContentListener extends CThreadListener {
    final ShareConfirmListener confirm;
    final String lastContent;

    WhatsappContentListener(ShareConfirmListener confirm) {
        this.confirm = confirm;
        this.lastContent = confirm.starter.owner.lastInput;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.confirm.starter.owner.stopWaiting();
        this.confirm.starter.owner.waitForReply(new WhatsappCheckListener(this, this.text));
    }
}
