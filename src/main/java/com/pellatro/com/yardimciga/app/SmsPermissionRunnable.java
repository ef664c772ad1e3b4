/*
 * Runs on the UI thread and asks the activity for the send-SMS and read-contacts permissions, then
 * hands the prepared help message to SmsSendListener.
 */
package com.pellatro.com.yardimciga.app;

class SmsPermissionRunnable implements Runnable {
    final SmsRequestListener request;
    final String message;

    SmsPermissionRunnable(final SmsRequestListener request, final String message) {
        this.request = request;
        this.message = message;
    }

    @Override
    public void run() {
        this.request.activity.runWithPermissions(new SmsSendListener(this), android.Manifest.permission.SEND_SMS, android.Manifest.permission.READ_CONTACTS);
    }
}
