package com.pellatro.com.yardimciga.app;

/**
 * Shows the current hint for SendMessageConfirmTask on the UI thread, only while hints are enabled.
 */
class SendConfirmHintRunnable implements Runnable {
    final SendMessageConfirmTask sendTask2;

    SendConfirmHintRunnable(SendMessageConfirmTask sendTask2) {
        this.sendTask2 = sendTask2;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(sendTask2.activity.hintTitle,
                    sendTask2.activity.hintBody);
    }

}
