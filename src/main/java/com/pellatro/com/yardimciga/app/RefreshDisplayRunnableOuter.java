package com.pellatro.com.yardimciga.app;

/**
 * Shows the current hint for SendMessageTask2 on the UI thread, only while hints are enabled.
 */
class RefreshDisplayRunnableOuter implements Runnable {
    final SendMessageTask2 sendTask2;

    RefreshDisplayRunnableOuter(SendMessageTask2 sendTask2) {
        this.sendTask2 = sendTask2;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(sendTask2.activity.hintTitle,
                    sendTask2.activity.hintBody);
    }

}
