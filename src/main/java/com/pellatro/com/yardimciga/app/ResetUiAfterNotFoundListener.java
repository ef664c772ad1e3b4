/*
 * Callback for the input shown when a named contact is not found. It resets the activity state.
 */
package com.pellatro.com.yardimciga.app;

class ResetUiAfterNotFoundListener extends CThreadListener {
    final SendMessageTask sendTask;

    ResetUiAfterNotFoundListener(SendMessageTask sendTask) {
        this.sendTask = sendTask;
    }

    @Override
    public void onUpdate() {
        sendTask.activity.resetState(true);
        super.onUpdate();
    }
}
