/*
 * Does the same loading as ConversationRulesLoadTask but has no caller listener to notify. The
 * chain continues through ConversationRulesReloadListener, which posts a j7-prefixed greeting, and
 * ends in ConversationRulesReloadRunnable, which restarts the app when reload is set. Clearing
 * runs only on reload and skips null collections.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

class ConversationRulesReloadTask extends AsyncTask {
    final CEYDActivity activity;
    final boolean reload;

    ConversationRulesReloadTask(CEYDActivity activity, boolean reload) {
        this.activity = activity;
        this.reload = reload;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        this.activity.loadRulesFile("yrd_conversationrules.json", "");
        if (this.reload) {
            if (this.activity.commandHistory != null) {
                this.activity.commandHistory.clear();
            }
            if (this.activity.suggestions != null) {
                this.activity.suggestions.clear();
            }
            if (this.activity.examples != null) {
                this.activity.examples.clear();
            }
        }
        this.activity.rulesLoaded = true;
        this.activity.reloadRules(true, new ConversationRulesReloadListener(this));
        return null;
    }
}
