/*
 * Once the reload greeting has been handed over, posts ConversationRulesReloadRunnable to the UI
 * thread, which restarts the app when the task asked for a reload.
 */
package com.pellatro.com.yardimciga.app;

class ConversationRulesReloadDoneListener extends CThreadListener {
    final ConversationRulesReloadListener reloadListener;

    ConversationRulesReloadDoneListener(ConversationRulesReloadListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    @Override
    public void onUpdate() {
        this.reloadListener.task.activity.runOnUiThread(new ConversationRulesReloadRunnable(this));
        super.onUpdate();
    }
}
