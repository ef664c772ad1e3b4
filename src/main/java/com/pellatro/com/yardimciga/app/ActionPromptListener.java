/*
 * Takes the spoken action for a question set up through ChoicePromptListener and saves it as a
 * custom command, with the action in the sixth argument of addCustomCommand.
 */
package com.pellatro.com.yardimciga.app;

class ActionPromptListener extends CThreadListener {
    final ChoicePromptListener prompt;

    ActionPromptListener(ChoicePromptListener prompt, boolean destroyonscreenoff) {
        super(destroyonscreenoff);
        this.prompt = prompt;
    }

    @Override
    public void onUpdate() {
        // Group 1 is everything before a trailing word starting with "de" or a lone "d", so "haber
        // oku de" becomes "haber oku"; an empty result keeps the reply as heard.
        String regex = "(.*?) ((de\\w*)|(d))$";
        String rsl = CEYDActivity.matchGroup(text, regex, 1);
        if (!rsl.isEmpty()) text = rsl;

        prompt.responseHolder[0] = text;
        prompt.activity.addCustomCommand(false, prompt.questionHolder[0], prompt.questionHolder[0], "", "", prompt.responseHolder[0], "");
        super.onUpdate();
    }
}
