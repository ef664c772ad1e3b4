package com.pellatro.com.yardimciga.app;

/**
 * Shows the current hint for SendMessageConfirmTask on the UI thread, only while hints are enabled.
 */
class SendConfirmHintRunnable implements Runnable {
    final SendMessageConfirmTask confirmTask;

    SendConfirmHintRunnable(SendMessageConfirmTask confirmTask) {
        this.confirmTask = confirmTask;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(confirmTask.activity.hintTitle,
                    confirmTask.activity.hintBody);
    }

}
