/*
 * On the panic-phrase path, an empty text means go ahead: it sends runnable.message to the
 * request's phone and calls super.onUpdate, while a non-empty text shows the r2 message and marks
 * the activity ready. The command path sets done first. It then sends only while the command's
 * listener is non-null and not active, clears pendingTask and reports "Gönderilmiştir" to that
 * listener.
 */
package com.pellatro.com.yardimciga.app;

/**
 * Sends the SMS once the permissions are settled: the help request of the panic phrase
 * (runnable), or the sendsms command (confirm), which sends only when lastInput, lower-cased,
 * equals the U3 string or "onaylıyorum". The number arrives as text.
 */
class SmsSendListener extends CThreadListener {
    final SmsConfirmListener confirm;
    final SmsPermissionRunnable runnable;

    SmsSendListener(SmsConfirmListener confirm, String text) {
        super(text);
        this.confirm = confirm;
        this.runnable = null;
    }

    SmsSendListener(final SmsPermissionRunnable runnable) {
        super();
        this.runnable = runnable;
        this.confirm = null;
    }

    @Override
    public void onUpdate() {
        if (this.runnable != null) {
            if (!this.text.isEmpty()) {
                this.runnable.request.activity.showMessage(CEYDActivity.getResString(R.string.r2), false, true, false, false, false, false, "");
                this.runnable.request.activity.setReady(true);
            }
            else {
                new SMS(this.runnable.request.activity.getApplicationContext()).sendSms(this.runnable.request.phone, this.runnable.message);
                super.onUpdate();
            }
            return;
        }
        // done is set before the check, so a reply other than a confirmation still finishes this
        // listener.
        this.done = true;
        if (this.confirm.sendCommand.activity.lastInput.toLowerCase().equals(CEYDActivity.getResString(R.string.U3)) || this.confirm.sendCommand.activity.lastInput.toLowerCase().equals("onaylıyorum")) {
            try {
                // When the listener is null or still active, nothing is sent and no one is
                // notified.
                if (this.confirm.sendCommand.listener != null && !this.confirm.sendCommand.listener.active) {
                    new SMS(this.confirm.sendCommand.activity.getApplicationContext()).sendSms(this.text, this.confirm.body);
                    this.confirm.sendCommand.activity.pendingTask = null;
                    this.confirm.sendCommand.listener.text = "Gönderilmiştir";
                    this.confirm.sendCommand.listener.onUpdate();
                }
            } catch (Exception e) {
                this.confirm.sendCommand.listener.text = "";
                this.confirm.sendCommand.listener.onUpdate();
                e.printStackTrace();
            }
        }
    }
}
