package com.pellatro.com.yardimciga.app;

class SmsSendListener extends CThreadListener {
    final SmsPermissionRunnable runnable;

    SmsSendListener(final SmsPermissionRunnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    public void onUpdate() {
        if (!this.text.isEmpty()) {
            this.runnable.request.activity.showMessage(CEYDActivity.getResString(R.string.r2), false, true, false, false, false, false, "");
            this.runnable.request.activity.setReady(true);
        }
        else {
            new SMS(this.runnable.request.activity.getApplicationContext()).sendSms(this.runnable.request.phone, this.runnable.message);
            super.onUpdate();
        }
    }
}
