package com.pellatro.com.yardimciga.app;

class SmsPermissionRequestRunnable implements Runnable {
    final SendSmsCommandListener sendCommand;

    SmsPermissionRequestRunnable(SendSmsCommandListener s) {
        this.sendCommand = s;
    }

    @Override
    public void run() {
        // The result of the permission request arrives in SmsPermissionDoneListener.
        this.sendCommand.activity.ensurePermissions(true, false, new SmsPermissionDoneListener(this));
    }
}
