package com.pellatro.com.yardimciga.app;

import android.Manifest;

class SmsConfirmListener extends CThreadListener {
  final SmsSendTask task;

  SmsConfirmListener(SmsSendTask t1, String s1) {
    super(s1);
    task = t1;
  }

  @Override
  public void onUpdate() {
    // Set first, so any answer finishes this listener whether or not it matches; only a matching
    // answer goes on to send.
    done = true;
    if(task.sendTask.activity.lastInput.toLowerCase().equals(CEYDActivity.getResString(R.string.U3)) || task.sendTask.activity.lastInput.toLowerCase().equals("onaylıyorum")) {
      String msg = text;
      task.sendTask.activity.runWithPermissions(new SmsSendAfterConfirmListener(this, msg), Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
    }

  }

}
