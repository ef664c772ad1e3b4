package com.pellatro.com.yardimciga.app;

/**
 * Runs on the UI thread to add the single matched number as an answer.
 */
class NumberDisplayRunnable implements Runnable {
    final ContactResultTableListener contactResult;
    final String phone;

    NumberDisplayRunnable(ContactResultTableListener r, String s) {
        this.contactResult = r;
        this.phone = s;
    }

    @Override
    public void run() {
        // The message is skipped when the activity returns no application context.
        if (this.contactResult.lookup.activity.getApplicationContext() != null) {
            CEYDActivity activity = this.contactResult.lookup.activity;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(CEYDActivity.getResString(R.string.S7));
            stringBuilder.append(this.phone);
            activity.showMessage(MessageKind.ANSWER, stringBuilder.toString(), new NumberDisplayDoneListener(this));
        }
    }
}
