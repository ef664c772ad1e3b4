/*
 * Asks the command listener's activity to ensure permissions and reports the outcome to a
 * PhonePermissionListener.
 */
package com.pellatro.com.yardimciga.app;

class PhonePermissionRunnable implements Runnable {

    final OrdinalCommandListener listener;

    PhonePermissionRunnable(OrdinalCommandListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.phoneCommand.activity.ensurePermissions(true, false, new PhonePermissionListener(this));
    }
}
