/*
 * Handles a query that the direct-call path could not act on: it offers suggestions with examples
 * or gives an unknown-command answer carrying the DirectCallTask's query, then marks the activity
 * ready.
 */
package com.pellatro.com.yardimciga.app;

class DirectCallFallbackListener extends CThreadListener {
    final DirectCallTask directCall;

    DirectCallFallbackListener(DirectCallTask directCall) {
        this.directCall = directCall;
    }

    @Override
    public void onUpdate() {
        // The unknown-command answer appears only when showSuggestions returns false.
        // setReady(true) runs either way.
        if (!this.directCall.owner.showSuggestions(this.directCall.owner.suggestions, this.directCall.owner.examples, "Komut anlaşılamadı. Olası komutlar için YARDIM deyin veya tekrar söylemeyi deneyiniz. Aşağıda bazı örnekler gösterilmiştir.", true)) {
            this.directCall.owner.answerUnknown("", this.directCall.query, ".");
        }
        this.directCall.owner.setReady(true);
        super.onUpdate();
    }
}
