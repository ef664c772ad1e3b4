/*
 * First step of teaching a question-to-action command: the spoken question is reformatted, stored
 * in the shared questionHolder slot, and the user is asked for the action. ActionAnswerListener
 * handles that reply through this listener's holders and activity. The one-element arrays let the
 * later listener write into slots that the creator of this listener also sees.
 */
package com.pellatro.com.yardimciga.app;

class ActionQuestionListener extends CThreadListener {
    final String[] questionHolder;
    final String[] actionHolder;
    final  CEYDActivity activity;

    ActionQuestionListener(CEYDActivity activity, boolean destroyonscreenoff, String[] questionHolder, String[] actionHolder) {
        super(destroyonscreenoff);
        this.activity = activity;
        this.questionHolder = questionHolder;
        this.actionHolder = actionHolder;
    }

    @Override
    public void onUpdate() {
        String[] words = text.split(" ");
        String questionFormatted = text;
        // With three or more words, a space follows each even-indexed word and "|" each odd one,
        // so "a b c d" becomes "a b|c d|" after trim and "a b c" becomes "a b|c"; one or two words
        // stay unchanged.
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

        activity.ask("Peki, bu soruyu söylediğinde hangi işlemi yapacağım?", new ActionAnswerListener(this, cancelOnScreenOff));
        super.onUpdate();
    }
}
