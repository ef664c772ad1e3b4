package com.pellatro.com.yardimciga.app;

class SmsSendTask extends CThreadListener {
  final String content;
  final SendMessageTask2 sendTask;

  SmsSendTask(SendMessageTask2 t1, String s1) {
    super(s1);
    sendTask = t1;
    content = t1.content;
  }

  @Override
  public void onUpdate() {
    sendTask.activity.prepareInput();
    sendTask.activity.runOnUiThread(new RefreshDisplayRunnableNested2(this));

    // The user's answer to the confirmation has arrived; SmsConfirmListener checks it before
    // anything is sent to the number.
    new SmsConfirmListener(this, sendTask.name).onUpdate();
  }

}
