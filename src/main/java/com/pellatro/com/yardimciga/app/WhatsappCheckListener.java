/*
 * Ends the share flow. If the lowercased reply equals the starter's query word or "onaylıyorum",
 * the captured content is sent, and a failure to reach the app is reported to the starter's
 * listener. Any other reply sends nothing. In every case listening resumes and pendingListener is
 * cleared.
 */
package com.pellatro.com.yardimciga.app;

class WhatsappCheckListener extends CThreadListener {
    final WhatsappContentListener contentListener;

    WhatsappCheckListener(WhatsappContentListener contentListener, String text) {
        super(text);
        this.contentListener = contentListener;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.done = true;
        if (this.contentListener.confirm.starter.owner.lastInput.toLowerCase().equals(this.contentListener.confirm.starter.query) || this.contentListener.confirm.starter.owner.lastInput.toLowerCase().equals("onaylıyorum")) {
            if (!this.contentListener.confirm.starter.owner.sendToWhatsapp(this.contentListener.lastContent)) {
                ShareStarter starter = this.contentListener.confirm.starter;
                starter.owner.reportFailure("Whatsapp Uygulamasına ulaşamadım", starter.listener);
            }
        }
        this.contentListener.confirm.starter.owner.resumeListening(true);
        this.contentListener.confirm.starter.owner.pendingListener = null;
    }
}
