/*
 * Handles SmsPermissionRetryRunnable's permission request. Non-empty result text shows the
 * contacts-and-SMS permission hint, and then the base update runs.
 */
package com.pellatro.com.yardimciga.app;

class SmsPermissionListener extends CThreadListener {

    final SmsPermissionRetryRunnable retry;

    SmsPermissionListener(SmsPermissionRetryRunnable retry) {
        this.retry = retry;
    }

    @Override
    public void onUpdate() {

        if (!text.isEmpty()) {
            retry.listener.runnable.owner.showPermissionHint("Kişiler ve SMS İzinleri");
        }

        super.onUpdate();
    }
}
