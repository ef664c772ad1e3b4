/*
 * Handles the text produced by one step of a spoken or scripted command. Each update adds to the
 * activity's shared retryCount, which stops a command that keeps calling itself, and a pending
 * stop request ends the command first. A query containing a SET $waitmessage step shows a waiting
 * dialog, whose listener later runs the text through processQuery. Other text is dispatched
 * directly, lower-cased with the app's locale.
 */
package com.pellatro.com.yardimciga.app;

import java.util.Locale;

class SpeechCommandListener extends CThreadListener {

    final CEYDActivity owner;
    final String query;
    final CThreadListener resultListener;

    SpeechCommandListener(CEYDActivity owner, boolean isActive, String query, CThreadListener resultListener) {
        super(isActive);
        this.owner = owner;
        this.query = query;
        this.resultListener = resultListener;
    }

    @Override
    public void onUpdate() {

        owner.retryCount++;
        // The stop request is consumed and the counter reset here, so the next command starts from
        // zero.
        if (owner.stopRequested) {
            owner.stopRequested = false;
            owner.retryCount=0;

            String message = "Komut mikrofon tuşuna basılıp sonlandırıldı.";
            owner.showMessage(message, false, true, false, false, false, "");


            done = true;
        } else {

            // Too many nested calls: the command most likely keeps calling itself
            if (owner.retryCount > 151) {
                // The limit trips on the 152nd update since the last reset. Any pending text is
                // shown before the error, then the counter is reset and done is set so the chain
                // ends.
                if (owner.hasPendingText) {
                    owner.showMessage(owner.pendingText, false, true, false, false, false, "");
                    owner.pendingText = "";
                }
                owner.retryCount = 0;
                String message = "Komutta bir yanlışlık var sanırım işlem çok uzadı yanlış tanımlama ile sürekli kendini çağırıyor olabilir. Lütfen destek@assistant.example a bilgi veriniz.";
                owner.showMessage(message);

                done = true;
                owner.setCommandText("", query);
                return;

            }
            owner.resetSpeech();


            if (query.contains("{!SET $waitmessage")) {
                String waitingmsg = owner.getSetting("waitmessage");
                // When prefShowWaiting is false, the dialog is still shown but with an empty
                // message.
                if (CPreferences.getBoolean("prefShowWaiting", true) == false) waitingmsg = "";
                owner.showWaiting(AppStrings.DEFAULT_TITLE, waitingmsg, new WaitingMessageListener(this, text), owner.dialogHost);

            } else {

                owner.dispatchCommand(text.toLowerCase(new Locale(CEYDActivity.localeCode)), text.toLowerCase(new Locale(CEYDActivity.localeCode)), resultListener, -1, -1, false);
            }



        }
    }
}
