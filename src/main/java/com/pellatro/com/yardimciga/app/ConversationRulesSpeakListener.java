/*
 * Moves the end of the load-greeting chain to the UI thread by posting
 * ConversationRulesSpeakRunnable once addBotMessage calls back.
 */
package com.pellatro.com.yardimciga.app;

class ConversationRulesSpeakListener extends CThreadListener {
    final ConversationRulesGreetingListener greeting;

    ConversationRulesSpeakListener(ConversationRulesGreetingListener greeting) {
        this.greeting = greeting;
    }

    @Override
    public void onUpdate() {
        this.greeting.task.activity.runOnUiThread(new ConversationRulesSpeakRunnable(this));
        super.onUpdate();
    }
}
