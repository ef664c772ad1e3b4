/*
 * Restarts the app through CUtility.restartApp when the ReloadTask was created with reload set;
 * otherwise the reload chain ends here without further action.
 */
package com.pellatro.com.yardimciga.app;

class ConversationRulesReloadRunnable implements Runnable {
    final ConversationRulesReloadDoneListener done;

    ConversationRulesReloadRunnable(ConversationRulesReloadDoneListener done) {
        this.done = done;
    }

    @Override
    public void run() {
        if (this.done.reloadListener.task.reload) {
            CUtility.restartApp(this.done.reloadListener.task.activity.getApplicationContext());
        }
    }
}
