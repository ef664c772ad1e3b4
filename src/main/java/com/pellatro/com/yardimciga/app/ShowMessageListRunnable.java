package com.pellatro.com.yardimciga.app;

/**
 * Shows the message list on the UI thread, using lastInput and the task's queryText.
 */
class ShowMessageListRunnable implements Runnable {
    MessageListListener messageList;

    ShowMessageListRunnable(MessageListListener messageList) {
        this.messageList = messageList;
    }

    @Override
    public void run() {
        messageList.recipientPrompt.sendTask.activity.showMessageList(
                messageList.recipientPrompt.sendTask.activity.lastInput,
                messageList.recipientPrompt.sendTask.queryText);
    }

}
