/*
 * Handles the result of PhonePermissionRunnable's permission request. Non-empty result text shows
 * the phone permission hint before the base update runs.
 */
package com.pellatro.com.yardimciga.app;

class PhonePermissionListener extends CThreadListener {

    final PhonePermissionRunnable retry;

    PhonePermissionListener(PhonePermissionRunnable retry) {
        this.retry = retry;
    }

    @Override
    public void onUpdate() {

        if (!text.isEmpty()) {
            retry.listener.phoneCommand.activity.showPermissionHint("Telefon İzni");
        }

        super.onUpdate();
    }
}
