/*
 * Starts the call by giving startDirectCall the phrase name + " direkt ara" and the
 * DirectCallTask's resultListener, and stores the returned value in the activity's lastCall field.
 */
package com.pellatro.com.yardimciga.app;

class DirectCallStartRunnable implements Runnable {
    final DirectCallResultListener result;

    DirectCallStartRunnable(DirectCallResultListener result) {
        this.result = result;
    }

    @Override
    public void run() {
        CEYDActivity activity = this.result.lookup.directCall.owner;
        activity.lastCall = activity.startDirectCall(this.result.lookup.name + " direkt ara", true, 0, false, this.result.lookup.directCall.resultListener);
    }
}
