/*
 * Second step of a save, run after the location check. It takes the words after the SAKLA keyword
 * in the request text and saves them as a note under "yer", or shows a notice when nothing follows
 * the keyword.
 */
package com.pellatro.com.yardimciga.app;

class SaveSentenceListener extends CThreadListener {
    final SaveRequestListener request;

    SaveSentenceListener(SaveRequestListener request) {
        this.request = request;
    }

    @Override
    public void onUpdate() {
        String text = request.text;
        String sentenceToSave = request.owner.extractAfterKeyword(text, "SAKLA", null);
        if (sentenceToSave.trim().isEmpty())
            request.owner.outputNotice(OutputMode.TEXT, "Saklanacak cümleyi de söylemelisiniz", true);
        else
            request.owner.saveNote("yer", sentenceToSave, request.callback);
        super.onUpdate();
    }
}
