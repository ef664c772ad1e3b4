/*
 * Final step of sending a message. Non-empty reply text shows r2 and readies the activity without
 * sending. Empty text sends the stored content to the address, shows a sent notice and clears
 * pendingTask.
 */
package com.pellatro.com.yardimciga.app;

class SmsSendAfterConfirmListener extends CThreadListener {
  final SmsConfirmListener confirm;
  final String address;

  SmsSendAfterConfirmListener(SmsConfirmListener confirm, String address) {
    super();
    this.confirm = confirm;
    this.address = address;
  }

  @Override
  public void onUpdate() {
    if(!text.isEmpty()) {
      confirm.task.sendTask.activity.showMessage(CEYDActivity.getResString(R.string.r2), false, true, false, false, false, false, "");
      confirm.task.sendTask.activity.setReady(true);
      // return skips super.onUpdate, so this branch does not complete the listener.
      return;
    }else {
      if(text.isEmpty()) {
        SMS sms = new SMS(confirm.task.sendTask.activity.getApplicationContext());
        sms.sendSms(address, confirm.task.content);
      }
      confirm.task.sendTask.activity.showMessage("Mesaj Gönderilmiştir.");
      confirm.task.sendTask.activity.pendingTask = null;
    }

    super.onUpdate();
  }
}
