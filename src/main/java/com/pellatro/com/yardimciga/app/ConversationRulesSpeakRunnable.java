/*
 * Tells the listener given to ConversationRulesLoadTask that loading is finished by setting its
 * text to "!#!" and calling onUpdate. Only after that does it restart the app, when reload was
 * set.
 */
package com.pellatro.com.yardimciga.app;

class ConversationRulesSpeakRunnable implements Runnable {
    final ConversationRulesSpeakListener speak;

    ConversationRulesSpeakRunnable(ConversationRulesSpeakListener s) {
        this.speak = s;
    }

    @Override
    public void run() {
        this.speak.greeting.task.listener.text = "!#!";
        this.speak.greeting.task.listener.onUpdate();
        if (this.speak.greeting.task.reload) {
            CUtility.restartApp(this.speak.greeting.task.activity.getApplicationContext());
        }
    }
}
