/*
 * Resumes listening on the activity reached through the prompt's command chain, whatever text it
 * received, and then runs the base update.
 */
package com.pellatro.com.yardimciga.app;

class OrdinalPromptRefreshListener extends CThreadListener {

    final OrdinalPromptListener prompt;

    OrdinalPromptRefreshListener(OrdinalPromptListener prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onUpdate() {

        prompt.ordinalCommand.phoneCommand.activity.resumeListening(true);
        super.onUpdate();
    }
}
