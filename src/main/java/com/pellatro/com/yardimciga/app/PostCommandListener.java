/*
 * Runs the follow-up steps after a command response. It runs and clears any chained next step of
 * the owner's current task, re-applies the query for the "!sin fiil eki" custom command, and may
 * show suggestions when the top match is uncertain. Unless suppressFollowUp is set, it then either
 * shows two buttons carrying a custom command's phrase, completing through CommandDoneListener, or
 * makes the owner ready.
 */
package com.pellatro.com.yardimciga.app;

import android.text.TextUtils;

class PostCommandListener extends CThreadListener
{

    @Override
    public void onUpdate()

    {

        if (responseListener.owner.currentTask != null && responseListener.owner.currentTask.next != null)
        {
            // The done flag keeps the chained step from running twice. next is cleared either way,
            // so it is not visited again.
            if (!responseListener.owner.currentTask.next.done)
            {
                responseListener.owner.currentTask.next.done = true;
                responseListener.owner.currentTask.next.onUpdate();
            }
            responseListener.owner.currentTask.next = null;
        }
        if (responseListener.owner.customCommand != null && responseListener.owner.customCommand.phrase.equals("!sin fiil eki"))
            responseListener.owner.applyInput("", responseListener.query, "");
        // Suggestions appear only when the top weight is strictly between 0 and 1, the query and
        // that suggestion's search phrase are non-empty, and either preference is on (both default
        // to true). For example, a weight of 0.7 shows them, while 1.0 or 0.0 does not.
        if (responseListener.owner.suggestions.size() > 0 && responseListener.owner.suggestions.get(0).weight < 1.0D && responseListener.owner.suggestions.get(0).weight > 0.0D && !responseListener.query.isEmpty() && !responseListener.owner.searchQueries.get(responseListener.owner.suggestions.get(0).index).phrase.isEmpty() && (CPreferences.getBoolean("prefSuggestion", true) || CPreferences.getBoolean("prefSuggestionAny", true)))
        {
            responseListener.owner.showSuggestions(responseListener.owner.suggestions, responseListener.owner.suggestionLabels, "Cevap doğru değerlendirilmemiş olabilir. Aşağıda olası örnek(ler) gösterilmiştir.", true);
        }
        if (!CEYDActivity.suppressFollowUp)
        {
            // The buttons apply only to commands whose author is non-empty and not
            // "defaultauthor". Any other command makes the owner ready at once.
            if (responseListener.owner.customCommand != null && !responseListener.owner.customCommand.author.equals("defaultauthor") && !responseListener.owner.customCommand.author.isEmpty())
            {
                if (!responseListener.owner.getSetting("staShowCustomCommandUpdateButtons").equals("0")) {
                    // The phrase is HTML-encoded before it goes into the value attributes, because
                    // it comes from the command and could contain quotes or angle brackets.
                    String phrase = TextUtils.htmlEncode(responseListener.owner.customCommand.phrase);
                    String html = "<center><div class=\"middle\"><div class=\"col s12\"><button class=\"btn  grey darken-1 transparent  waves-effect waves-light tiny\" id=btnkomutguncelle  style=\"width:100%\" value=\"" + phrase + CEYDActivity.getResString(R.string.h7) + "</div><div class=\"col s12\"><button class=\"btn  red darken-1 transparent  waves-effect waves-light tiny\" id=btnkomutsil style=\"width:100%\" value=\"" + phrase + CEYDActivity.getResString(R.string.q7)+ "</div></div></center>";
                    responseListener.owner.showButtonDialog(AppStrings.KIND_BASE + AppStrings.KIND_CARD, html, "", new CommandDoneListener(this), "none");
                }
            } else
            {
                responseListener.owner.setReady(true);
            }
        }
        super.onUpdate();
    }

    final ResponseTextListener responseListener;

    PostCommandListener(ResponseTextListener responseListener)
    {
        super();
        this.responseListener = responseListener;
    }
}
