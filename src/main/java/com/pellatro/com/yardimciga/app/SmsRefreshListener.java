/*
 * Handles the SMS result dialog. Once it updates, listening resumes on the activity.
 */
package com.pellatro.com.yardimciga.app;

class SmsRefreshListener extends CThreadListener {

    final SmsReadListener listener;

    SmsRefreshListener(SmsReadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onUpdate() {

        listener.runnable.owner.resumeListening(true);
        super.onUpdate();
    }
}
