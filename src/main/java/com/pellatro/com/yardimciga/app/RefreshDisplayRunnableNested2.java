package com.pellatro.com.yardimciga.app;

/**
 * Same hint display, reached through the SMS task's sendTask2 activity, only while hints are
 * enabled.
 */
class RefreshDisplayRunnableNested2 implements Runnable {
    final SmsSendTask smsSendTask;

    RefreshDisplayRunnableNested2(SmsSendTask smsSendTask) {
        this.smsSendTask = smsSendTask;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(smsSendTask.sendTask.activity.hintTitle,
                    smsSendTask.sendTask.activity.hintBody);
    }
}
