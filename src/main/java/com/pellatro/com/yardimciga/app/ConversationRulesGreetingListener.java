/*
 * Builds the greeting for the load chain from exactly one of a5, re or X4, chosen by nameKnown and
 * whether userName is empty, plus a small muted user-name line, and passes it to addBotMessage
 * with ConversationRulesSpeakListener to run next.
 */
package com.pellatro.com.yardimciga.app;

class ConversationRulesGreetingListener extends CThreadListener {
    final ConversationRulesLoadTask task;

    ConversationRulesGreetingListener(ConversationRulesLoadTask task) {
        this.task = task;
    }

    @Override
    public void onUpdate() {
        String message = "";
        if (!this.task.activity.nameKnown && this.task.activity.userName.isEmpty()) {
            message = "" + CEYDActivity.getResString(R.string.a5);
        }
        if (!this.task.activity.nameKnown && !this.task.activity.userName.isEmpty()) {
            message = message + CEYDActivity.getResString(R.string.re);
        }
        if (this.task.activity.nameKnown) {
            message = message + CEYDActivity.getResString(R.string.X4);
        }
        message = message + "<br><small><mute>Kullanıcı ismi:" + this.task.activity.userName + "</mute></small>";
        // When the text before the name line is empty, the message would open with <br>; cutting
        // those four characters puts the name line first.
        if (message.indexOf("<br>") == 0) {
            message = message.substring(4);
        }
        this.task.activity.addBotMessage(message, false, new ConversationRulesSpeakListener(this));
        super.onUpdate();
    }
}
