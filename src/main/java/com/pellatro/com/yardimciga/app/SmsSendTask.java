/*
 * Runs once the confirmation is answered. It prepares input and shows a hint on the UI thread. It
 * then waits for a reply handled by SmsConfirmListener, which receives this task's text.
 */
package com.pellatro.com.yardimciga.app;

class SmsSendTask extends CThreadListener {
  final String content;
  final SendMessageConfirmTask sendTask;

  SmsSendTask(SendMessageConfirmTask sendTask, String number) {
    super(number);
    this.sendTask = sendTask;
    content = sendTask.content;
  }

  @Override
  public void onUpdate() {
    sendTask.activity.prepareInput();
    sendTask.activity.runOnUiThread(new SmsSendHintRunnable(this));

    sendTask.activity.waitForReply(new SmsConfirmListener(this, text));
  }

}
