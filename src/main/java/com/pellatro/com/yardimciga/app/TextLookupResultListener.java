/*
 * Passes a finished script result on to the listener held by TextLookupListener: the trimmed text,
 * an HTML page built from the untrimmed text, and optionally a captured activity state. With no
 * listener the result is dropped.
 */
package com.pellatro.com.yardimciga.app;

class TextLookupResultListener extends CThreadListener {
    final TextLookupListener parent;

    TextLookupResultListener(TextLookupListener textLookupListener) {
        this.parent = textLookupListener;
    }

    @Override
    public void onUpdate() {
        if (this.parent.listener != null) {
            if (this.parent.keepPayload) {
                this.parent.listener.payload = this.parent.owner.captureState();
            }
            this.parent.listener.text = this.text.trim();
            this.parent.listener.detail = CUtility.buildHtmlPage(this.parent.context, this.text.toString(), true);
            this.parent.listener.onUpdate();
        }
    }
}
