/*
 * Handles the step after the message-body prompt. It hides progress, posts the hint display to the
 * UI thread, then waits for the spoken body with a listener that carries the chosen number and
 * 1-based index.
 */
package com.pellatro.com.yardimciga.app;

class ContactIndexListener extends CThreadListener {
    final ResolveRecipientListener resolver;
    final int index;

    ContactIndexListener(ResolveRecipientListener resolver, String text, int index) {
        super(text);
        this.resolver = resolver;
        this.index = index;
    }

    @Override
    public void onUpdate() {
        resolver.recipientOrdinal.sendTask.activity.hideProgress();
        resolver.recipientOrdinal.sendTask.activity.runOnUiThread(new ContactIndexHintRunnable(this));
        resolver.recipientOrdinal.sendTask.activity.waitForReply(new SendMessageToContactListener(this, text, false));
    }
}
