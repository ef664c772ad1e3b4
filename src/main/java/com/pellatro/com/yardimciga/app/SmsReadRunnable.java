/*
 * Starts an SMS read by asking the activity to run an SmsReadListener with the READ_SMS and
 * READ_CONTACTS permissions. The box, limit and result listener reach that listener through this
 * object's fields.
 */
package com.pellatro.com.yardimciga.app;

class SmsReadRunnable implements Runnable {

    final CEYDActivity owner;
    final int box;
    final int limit;
    final CThreadListener listener;

    SmsReadRunnable(CEYDActivity owner, int box, int limit, CThreadListener listener) {
        this.owner = owner;
        this.box = box;
        this.limit = limit;
        this.listener = listener;
    }


    @Override
    public void run() {
        owner.runWithPermissions(new SmsReadListener(this), android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_CONTACTS);
    }
}
