/*
 * Builds the greeting for the reload chain: the j7 string, then exactly one of a5, re or X4,
 * chosen by nameKnown and whether userName is empty, then a small muted userName line. It is sent
 * through addBotMessage with true, followed by ConversationRulesReloadDoneListener.
 */
package com.pellatro.com.yardimciga.app;

class ConversationRulesReloadListener extends CThreadListener {
    final ConversationRulesReloadTask task;

    ConversationRulesReloadListener(ConversationRulesReloadTask task) {
        this.task = task;
    }

    @Override
    public void onUpdate() {
        String message = CEYDActivity.getResString(R.string.j7);
        if (!this.task.activity.nameKnown && this.task.activity.userName.isEmpty()) {
            message = message + CEYDActivity.getResString(R.string.a5);
        }
        if (!this.task.activity.nameKnown && !this.task.activity.userName.isEmpty()) {
            message = message + CEYDActivity.getResString(R.string.re);
        }
        if (this.task.activity.nameKnown) {
            message = message + CEYDActivity.getResString(R.string.X4);
        }
        this.task.activity.addBotMessage(message + "<br><small><mute>Kullanıcı ismi:" + this.task.activity.userName + "</mute></small>", true, new ConversationRulesReloadDoneListener(this));
        super.onUpdate();
    }
}
