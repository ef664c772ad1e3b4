/*
 * Shows the single matched number as an S7-prefixed ANSWER message, after which
 * NumberDisplayDoneListener marks the activity ready. When getApplicationContext returns null,
 * nothing is shown and that listener is never created.
 */
package com.pellatro.com.yardimciga.app;

class NumberDisplayRunnable implements Runnable {
    final ContactResultTableListener contactResult;
    final String phone;

    NumberDisplayRunnable(ContactResultTableListener contactResult, String phone) {
        this.contactResult = contactResult;
        this.phone = phone;
    }

    @Override
    public void run() {
        if (this.contactResult.lookup.activity.getApplicationContext() != null) {
            this.contactResult.lookup.activity.showMessage(MessageKind.ANSWER, CEYDActivity.getResString(R.string.S7) + this.phone, new NumberDisplayDoneListener(this));
        }
    }
}
