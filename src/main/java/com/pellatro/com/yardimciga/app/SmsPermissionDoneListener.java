/*
 * After the contacts-and-SMS permission request, shows a toast naming those permissions only when
 * the result text is non-empty, then calls super.onUpdate.
 */
package com.pellatro.com.yardimciga.app;

class SmsPermissionDoneListener extends CThreadListener {
    final SmsPermissionRequestRunnable request;

    SmsPermissionDoneListener(SmsPermissionRequestRunnable request) {
        this.request = request;
    }

    @Override
    public void onUpdate() {
        if (!this.text.isEmpty()) {
            this.request.sendCommand.activity.showToast("Kişiler ve SMS İzinleri");
        }
        super.onUpdate();
    }
}
