package com.pellatro.com.yardimciga.app;

/**
 * Forwards the script result to the outer listener: trimmed text, the untrimmed text as an HTML
 * page in detail, and optionally captured state.
 */
class TextLookupResultListener extends CThreadListener {
    final TextLookupListener parent;

    TextLookupResultListener(TextLookupListener textLookupListener) {
        this.parent = textLookupListener;
    }

    @Override
    public void onUpdate() {
        TextLookupListener textLookupListener = this.parent;
        // With no outer listener the result is dropped.
        if (textLookupListener.listener != null) {
            if (textLookupListener.keepPayload) {
                textLookupListener.listener.payload = textLookupListener.owner.captureState();
            }
            this.parent.listener.text = this.text.trim();
            TextLookupListener lookup = this.parent;
            lookup.listener.detail = CUtility.buildHtmlPage(lookup.context, this.text.toString(), true);
            this.parent.listener.onUpdate();
        }
    }
}
