/*
 * Dialog callback that resets the activity state through the send task, then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class CancelResetListener extends CThreadListener {
    final SendMessageTask sendTask;

    CancelResetListener(SendMessageTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void onUpdate() {
        sendTask.activity.resetState(true);
        super.onUpdate();
    }
}
