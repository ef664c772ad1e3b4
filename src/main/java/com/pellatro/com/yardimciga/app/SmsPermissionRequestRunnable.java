/*
 * Runs on the UI thread to call ensurePermissions(true, false, ...) for the sendsms command, with
 * SmsPermissionDoneListener receiving the outcome.
 */
package com.pellatro.com.yardimciga.app;

class SmsPermissionRequestRunnable implements Runnable {
    final SendSmsCommandListener sendCommand;

    SmsPermissionRequestRunnable(SendSmsCommandListener sendCommand) {
        this.sendCommand = sendCommand;
    }

    @Override
    public void run() {
        this.sendCommand.activity.ensurePermissions(true, false, new SmsPermissionDoneListener(this));
    }
}
