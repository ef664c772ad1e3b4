/*
 * Callback for the final cancel dialog of the call retry. It resets the activity state through the
 * ordinal chain.
 */
package com.pellatro.com.yardimciga.app;

class ResetUiAfterCancelListener extends CThreadListener {
    final OrdinalPromptListener ordinalPrompt;

    ResetUiAfterCancelListener(OrdinalPromptListener ordinalPrompt) {
        this.ordinalPrompt = ordinalPrompt;
    }

    @Override
    public void onUpdate() {
        ordinalPrompt.ordinalCommand.phoneCommand.activity.resetState(true);
        super.onUpdate();
    }
}
