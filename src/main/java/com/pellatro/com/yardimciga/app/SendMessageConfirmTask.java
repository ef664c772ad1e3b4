/*
 * Handles the reply to a message-sending step. Non-empty text shows the r2 message and marks the
 * activity ready. Empty text shows a hint on the UI thread and asks for confirmation with the
 * contact, number and content, passing an SmsSendTask to handle the answer.
 */
package com.pellatro.com.yardimciga.app;

class SendMessageConfirmTask extends CThreadListener {

  final CEYDActivity activity;
  final String recipientName;
  final String number;
  final String content;

  SendMessageConfirmTask(CEYDActivity activity, final String recipientName, final String number, final String content) {
    super();
    this.activity = activity;
    this.recipientName = recipientName;
    this.number = number;
    this.content = content;
  }

  @Override
  public void onUpdate() {
    if(!text.isEmpty()) {
      activity.showMessage(CEYDActivity.getResString(R.string.r2), false, true, false, false, false, false, "");
      activity.setReady(true);
    }else {

      activity.setStatus(CEYDActivity.getResString(R.string.T0), false);
      final String summary = activity.formatContact(recipientName) + " <mute>(" + number + ")</mute> gönderilecek içerik:" + content + " " + CEYDActivity.getResString(R.string.wa);
      // When shortReplyMode is "1", the short form is only the wa string; otherwise it is the full
      // summary.
      final String shortSummary = activity.shortReplyMode.equals("1") ? CEYDActivity.getResString(R.string.wa) : summary;
      activity.runOnUiThread(new SendConfirmHintRunnable(this));

      // The full summary and its short form are both passed; SmsSendTask runs only after the
      // dialog is answered.
      activity.askConfirmation(AppStrings.dialogTitle + AppStrings.dialogTitleSuffix, activity.formatContact(recipientName) + " <mute>(" + number + ")</mute> gönderilecek içerik:" + content + " " + CEYDActivity.getResString(R.string.wa), shortSummary, new SmsSendTask(this, number));
      super.onUpdate();
    }
  }

}
