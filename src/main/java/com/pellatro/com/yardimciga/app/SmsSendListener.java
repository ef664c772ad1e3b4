package com.pellatro.com.yardimciga.app;

/**
 * Sends only when lastReply, lower-cased, equals the U3 string or "onaylıyorum". The number
 * arrives as text.
 */
class SmsSendListener extends CThreadListener {
    final SmsConfirmListener confirm;

    SmsSendListener(SmsConfirmListener c, String t) {
        super(t);
        this.confirm = c;
    }

    @Override
    public void onUpdate() {
        // Set before the reply check, so a declined reply also ends this listener without sending.
        this.done = true;
        if (this.confirm.sendCommand.activity.lastInput.toLowerCase().equals(CEYDActivity.getResString(R.string.U3)) || this.confirm.sendCommand.activity.lastInput.toLowerCase().equals("onaylıyorum")) {
            try {
                // Sends only with a non-null, inactive listener. Otherwise nothing is sent and
                // listener is not updated.
                if (this.confirm.sendCommand.listener != null && !this.confirm.sendCommand.listener.active) {
                    new SMS(this.confirm.sendCommand.activity.getApplicationContext()).sendSms(this.text, this.confirm.body);
                    this.confirm.sendCommand.activity.pendingSms = null;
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
