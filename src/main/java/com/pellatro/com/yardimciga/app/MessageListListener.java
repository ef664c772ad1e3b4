package com.pellatro.com.yardimciga.app;

class MessageListListener extends CThreadListener {
    RecipientPromptListener recipientPrompt;

    MessageListListener(RecipientPromptListener sendTask2, boolean b, String s) {
        super(b, s);
        recipientPrompt = sendTask2;

    }

    @Override
    public void onUpdate() {
        // The list is shown via the UI thread, not from this callback's thread.
        recipientPrompt.sendTask.activity.runOnUiThread(new ShowMessageListRunnable(this));
        super.onUpdate();
    }
}
