/*
 * Posted to the UI thread after an SMS SecurityException. It requests permissions again and
 * reports to an SmsPermissionListener.
 */
package com.pellatro.com.yardimciga.app;

class SmsPermissionRetryRunnable implements Runnable {

    final SmsReadListener listener;

    SmsPermissionRetryRunnable(SmsReadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.runnable.owner.ensurePermissions(true, false, new SmsPermissionListener(this));
    }
}
