/*
 * Final step of the question-to-action dialog: the spoken reply becomes the action and is saved,
 * with the question formatted by ActionQuestionListener, as a custom command.
 */
package com.pellatro.com.yardimciga.app;

class ActionAnswerListener extends CThreadListener {

    final ActionQuestionListener question;

    ActionAnswerListener(ActionQuestionListener question, boolean destroyonscreenoff) {
        super(destroyonscreenoff);
        this.question = question;
    }

    @Override
    public void onUpdate() {
        question.actionHolder[0] = text;
        question.activity.addCustomCommand(false, question.questionHolder[0], question.questionHolder[0], "", "", question.actionHolder[0], "");
        super.onUpdate();
    }
}
