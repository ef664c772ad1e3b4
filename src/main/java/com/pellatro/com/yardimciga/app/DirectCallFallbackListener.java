package com.pellatro.com.yardimciga.app;

class DirectCallFallbackListener extends CThreadListener {
    final DirectCallCommand directCall;

    DirectCallFallbackListener(DirectCallCommand d) {
        this.directCall = d;
    }

    @Override
    public void onUpdate() {
        // The unknown-command answer appears only when showSuggestions returns false.
        // setBusy(true) runs either way.
        if (!this.directCall.activity.showSuggestions(this.directCall.activity.suggestions, this.directCall.activity.examples, "Komut anlaşılamadı. Olası komutlar için YARDIM deyin veya tekrar söylemeyi deneyiniz. Aşağıda bazı örnekler gösterilmiştir.", true)) {
            this.directCall.activity.answerUnknown("", this.directCall.subject, ".");
        }
        this.directCall.activity.setReady(true);
        super.onUpdate();
    }
}
