package com.pellatro.com.yardimciga.app;

/**
 * First step of a save: it waits for runLocationCheck before SaveSentenceListener reads the text.
 */
class SaveRequestListener extends CThreadListener {
    final CEYDActivity owner;
    final String text;
    final CThreadListener callback;

    SaveRequestListener(CEYDActivity activity, String text, CThreadListener callback) {
        owner = activity;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void onUpdate() {
        owner.runLocationCheck(true, true, true, new SaveSentenceListener(this));
    }
}
