/*
 * First step of teaching a question-to-answer command: the spoken question is reformatted into
 * questionHolder and the user is asked for the answer. ChoiceAnswerListener then stores that
 * answer through this listener's answerHolder and activity.
 */
package com.pellatro.com.yardimciga.app;

class ChoiceQuestionListener extends CThreadListener {
    final String[] questionHolder;
    final String[] answerHolder;
    final CEYDActivity activity;

    ChoiceQuestionListener(CEYDActivity activity, boolean active, String[] questionHolder, String[] answerHolder) {
        super(active);
        this.activity = activity;
        this.questionHolder = questionHolder;
        this.answerHolder = answerHolder;
    }

    @Override
    public void onUpdate() {
        String[] words = text.split(" ");
        String questionFormatted = text;
        // The formatting matches ActionQuestionListener: with three or more words a space follows
        // even-indexed words and "|" follows odd ones, so "a b c" gives "a b|c"; shorter input is
        // kept.
        if (words.length > 2) {
            questionFormatted = "";
            int i = 0;
            for (i = 0; i < words.length; i++) {
                questionFormatted = questionFormatted + words[i];
                if (i % 2 == 0) questionFormatted = questionFormatted + " ";
                if (i % 2 == 1) questionFormatted = questionFormatted + "|";
            }
        }
        questionFormatted = questionFormatted.trim();
        questionHolder[0] = questionFormatted;

        boolean cancelOnScreenOff = false;

        this.activity.ask("Peki, bu soruyu söylediğinde benim cevabım ne olacak?", new ChoiceAnswerListener(this, cancelOnScreenOff));

        super.onUpdate();
    }
}
