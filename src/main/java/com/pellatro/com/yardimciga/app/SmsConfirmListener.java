/*
 * On the command path every check is left to SmsSendListener after ensureSmsPermission. On the
 * task path it marks itself done, and only when lastInput, lower-cased, equals U3 or "onaylıyorum"
 * does it request SEND_SMS and READ_CONTACTS before SmsSendAfterConfirmListener receives the text.
 */
package com.pellatro.com.yardimciga.app;

import android.Manifest;

/**
 * Holds the resolved number and body until the user replies to the confirmation: of the sendsms
 * command (sendCommand), or of a message composed by voice (task).
 */
class SmsConfirmListener extends CThreadListener {
    final String body;
    final String number;
    final SendSmsCommandListener sendCommand;
    final SmsSendTask task;

    SmsConfirmListener(SendSmsCommandListener sendCommand, String text, String body, String number) {
        super(text);
        this.sendCommand = sendCommand;
        this.body = body;
        this.number = number;
        this.task = null;
    }

    SmsConfirmListener(SmsSendTask task, String text) {
        super(text);
        this.task = task;
        this.sendCommand = null;
        this.body = null;
        this.number = null;
    }

    @Override
    public void onUpdate() {
        // A null task marks the command constructor; this path returns without setting done.
        if (task == null) {
            this.sendCommand.activity.ensureSmsPermission(new SmsSendListener(this, this.number));
            return;
        }
        done = true;
        if(task.sendTask.activity.lastInput.toLowerCase().equals(CEYDActivity.getResString(R.string.U3)) || task.sendTask.activity.lastInput.toLowerCase().equals("onaylıyorum")) {
            String msg = text;
            task.sendTask.activity.runWithPermissions(new SmsSendAfterConfirmListener(this, msg), Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS);
        }
    }
}
