/*
 * After the body prompt is shown, this hides progress and waits for the spoken reply. It hands the
 * chosen number and 1-based index to the listener that sends.
 */
package com.pellatro.com.yardimciga.app;

class MessageBodyPromptListener extends CThreadListener {
    final ContactOrdinalListener contactOrdinal;
    final int index;

    MessageBodyPromptListener(ContactOrdinalListener contactOrdinal, String text, int index) {
        super(text);
        this.contactOrdinal = contactOrdinal;
        this.index = index;
    }

    @Override
    public void onUpdate() {
        contactOrdinal.resolver.recipientOrdinal.sendTask.activity.hideProgress();

        contactOrdinal.resolver.recipientOrdinal.sendTask.activity.waitForReply(new MessageBodySendListener(this, text, false));
    }
}
