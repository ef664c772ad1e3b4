package com.pellatro.com.yardimciga.app;

/**
 * Same hint display, reached through the SMS task's sendTask activity, only while hints are
 * enabled.
 */
class SmsSendHintRunnable implements Runnable {
    final SmsSendTask smsSendTask;

    SmsSendHintRunnable(SmsSendTask smsSendTask) {
        this.smsSendTask = smsSendTask;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(smsSendTask.sendTask.activity.hintTitle,
                    smsSendTask.sendTask.activity.hintBody);
    }
}
