/*
 * Posts the message-list display to the UI thread through ShowMessageListRunnable, then runs the
 * base update. The title is handed to the base class.
 */
package com.pellatro.com.yardimciga.app;

class MessageListListener extends CThreadListener {
    RecipientPromptListener recipientPrompt;

    MessageListListener(RecipientPromptListener recipientPrompt, boolean active, String title) {
        super(active, title);
        this.recipientPrompt = recipientPrompt;

    }

    @Override
    public void onUpdate() {
        recipientPrompt.sendTask.activity.runOnUiThread(new ShowMessageListRunnable(this));
        super.onUpdate();
    }
}
