/*
 * Final step of the question-to-answer dialog: the spoken reply is stored in answerHolder and
 * saved with the formatted question as a custom command, with the answer in the fifth argument.
 */
package com.pellatro.com.yardimciga.app;

class ChoiceAnswerListener extends CThreadListener {

    final ChoiceQuestionListener question;

    ChoiceAnswerListener(ChoiceQuestionListener question, boolean destroyonscreenoff) {
        super(destroyonscreenoff);
        this.question = question;
    }

    @Override
    public void onUpdate() {
        question.answerHolder[0] = text;
        question.activity.addCustomCommand(false, question.questionHolder[0], question.questionHolder[0], "", question.answerHolder[0], "", "");
        super.onUpdate();
    }
}
