/*
 * Used when no recipient name was given. It marks itself done, shows progress, and waits for a
 * reply with a MessageListListener titled MSG, which puts up the message list.
 */
package com.pellatro.com.yardimciga.app;

class RecipientPromptListener extends CThreadListener {
    final SendMessageTask sendTask;

    RecipientPromptListener(SendMessageTask sendTask, boolean active) {
        super(active);
        this.sendTask = sendTask;
    }

    @Override
    public void onUpdate() {
        sendTask.activity.hideProgress();
        done = true;
        sendTask.activity.showProgress();
        MessageListListener ml = new MessageListListener(this, false, "MSG");
        sendTask.activity.waitForReply(ml);
        super.onUpdate();
    }
}
