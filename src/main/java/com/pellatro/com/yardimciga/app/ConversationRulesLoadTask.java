/*
 * Loads yrd_conversationrules.json off the UI thread; on reload it also clears whichever of
 * commandHistory, suggestions and examples are non-null. It then sets rulesLoaded and calls
 * reloadRules with ConversationRulesGreetingListener, which greets the user and, at the chain's
 * end, notifies this task's listener and restarts the app on reload.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

class ConversationRulesLoadTask extends AsyncTask {
    final CEYDActivity activity;
    final CThreadListener listener;
    final boolean reload;

    ConversationRulesLoadTask(CEYDActivity activity, boolean reload, CThreadListener listener) {
        this.activity = activity;
        this.reload = reload;
        this.listener = listener;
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
        this.activity.reloadRules(true, new ConversationRulesGreetingListener(this));
        return null;
    }
}
