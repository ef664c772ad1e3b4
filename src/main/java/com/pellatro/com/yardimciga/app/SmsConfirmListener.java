package com.pellatro.com.yardimciga.app;

/**
 * Holds the resolved number and body until the user replies to the confirmation.
 */
class SmsConfirmListener extends CThreadListener {
    final String body;
    final String number;
    final SendSmsCommandListener sendCommand;

    SmsConfirmListener(SendSmsCommandListener s, String t, String b, String n) {
        super(t);
        this.sendCommand = s;
        this.body = b;
        this.number = n;
    }

    @Override
    public void onUpdate() {
        // Never calls super.onUpdate; completion is left to SmsSendListener.
        this.sendCommand.activity.ensureSmsPermission(new SmsSendListener(this, this.number));
    }
}
