package com.pellatro.com.yardimciga.app;

import android.text.TextUtils;

import java.util.ArrayList;

class PostCommandListener extends CThreadListener
{

    @Override
    public void onUpdate()

    {

        if (responseListener.owner.currentTask != null && responseListener.owner.currentTask.next != null)
        {
            if (!responseListener.owner.currentTask.next.done)
            {
                responseListener.owner.currentTask.next.done = true;
                responseListener.owner.currentTask.next.onUpdate();
            }
            responseListener.owner.currentTask.next = null;
        }
        if (responseListener.owner.customCommand != null && responseListener.owner.customCommand.phrase.equals("!sin fiil eki"))
            responseListener.owner.applyInput("", responseListener.query, "");
        if (responseListener.owner.suggestions.size() > 0 && ((NumericPair)responseListener.owner.suggestions.get(0)).weight < 1.0D && ((NumericPair)responseListener.owner.suggestions.get(0)).weight > 0.0D && !responseListener.query.isEmpty() && !((ConfigEntry)responseListener.owner.searchQueries.get(((NumericPair)responseListener.owner.suggestions.get(0)).index)).phrase.isEmpty() && (CPreferences.getBoolean("prefSuggestion", true) || CPreferences.getBoolean("prefSuggestionAny", true)))
        {
            CEYDActivity ceydactivity2 = responseListener.owner;
            ArrayList arraylist = ceydactivity2.suggestions;
            ArrayList arraylist3 = responseListener.owner.suggestionLabels;
            String s = "Cevap doğru değerlendirilmemiş olabilir. Aşağıda olası örnek(ler) gösterilmiştir.";
            ceydactivity2.showSuggestions(arraylist, arraylist3, s, true);
        }
        if (!CEYDActivity.suppressFollowUp)
        {
            if (responseListener.owner.customCommand != null && !responseListener.owner.customCommand.author.equals("defaultauthor") && !responseListener.owner.customCommand.author.isEmpty())
            {
                if (!responseListener.owner.getSetting("staShowCustomCommandUpdateButtons").equals("0")) {
                    CEYDActivity ceydactivity = responseListener.owner;
                    int i = AppStrings.KIND_CARD;
                    String phrase = TextUtils.htmlEncode(responseListener.owner.customCommand.phrase);
                    String html = "<center><div class=\"middle\"><div class=\"col s12\"><button class=\"btn  grey darken-1 transparent  waves-effect waves-light tiny\" id=btnkomutguncelle  style=\"width:100%\" value=\"" + phrase + CEYDActivity.getResString(R.string.h7) + "</div><div class=\"col s12\"><button class=\"btn  red darken-1 transparent  waves-effect waves-light tiny\" id=btnkomutsil style=\"width:100%\" value=\"" + phrase + CEYDActivity.getResString(R.string.q7)+ "</div></div></center>";
                    CommandDoneListener  commanddonelistener = new CommandDoneListener(this);
                    String s3 = "";
                    ceydactivity.showButtonDialog(AppStrings.KIND_BASE + i, html, s3, commanddonelistener, "none");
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
