package com.pellatro.com.yardimciga.app;

import android.text.TextUtils;

import java.util.ArrayList;

class PostCommandListener extends CThreadListener
{

    @Override
    public void onUpdate()

    {

        if (responseListener.activity.currentTask != null && responseListener.activity.currentTask.next != null)
        {
            if (!responseListener.activity.currentTask.next.done)
            {
                responseListener.activity.currentTask.next.done = true;
                responseListener.activity.currentTask.next.onUpdate();
            }
            responseListener.activity.currentTask.next = null;
        }
        if (responseListener.activity.customCommand != null && responseListener.activity.customCommand.phrase.equals("!sin fiil eki"))
            responseListener.activity.applyInput("", responseListener.input, "");
        if (responseListener.activity.suggestions.size() > 0 && ((NumericPair)responseListener.activity.suggestions.get(0)).weight < 1.0D && ((NumericPair)responseListener.activity.suggestions.get(0)).weight > 0.0D && !responseListener.input.isEmpty() && !((SearchQuery)responseListener.activity.searchQueries.get(((NumericPair)responseListener.activity.suggestions.get(0)).index)).value.isEmpty() && (CPreferences.getBoolean("prefSuggestion", true) || CPreferences.getBoolean("prefSuggestionAny", true)))
        {
            CEYDActivity ceydactivity2 = responseListener.activity;
            ArrayList arraylist = ceydactivity2.suggestions;
            ArrayList arraylist3 = responseListener.activity.suggestionLabels;
            String s = "Cevap doğru değerlendirilmemiş olabilir. Aşağıda olası örnek(ler) gösterilmiştir.";
            ceydactivity2.showSuggestions(arraylist, arraylist3, s, true);
        }
        if (!CEYDActivity.suppressFollowUp)
        {
            if (responseListener.activity.customCommand != null && !responseListener.activity.customCommand.author.equals("defaultauthor") && !responseListener.activity.customCommand.author.isEmpty())
            {
                if (!responseListener.activity.loadSetting("staShowCustomCommandUpdateButtons").equals("0")) {
                    CEYDActivity ceydactivity = responseListener.activity;
                    int i = AppStrings.KIND_CARD;
                    String phrase = TextUtils.htmlEncode(responseListener.activity.customCommand.phrase);
                    String s2 = "<center><div class=\"middle\"><div class=\"col s12\"><button class=\"btn  grey darken-1 transparent  waves-effect waves-light tiny\" id=btnkomutguncelle  style=\"width:100%\" value=\"" + phrase + CEYDActivity.getResString(R.string.h7) + "</div><div class=\"col s12\"><button class=\"btn  red darken-1 transparent  waves-effect waves-light tiny\" id=btnkomutsil style=\"width:100%\" value=\"" + phrase + CEYDActivity.getResString(R.string.q7)+ "</div></div></center>";
                    CommandDoneListener  commanddonelistener = new CommandDoneListener(this);
                    String s3 = "";
                    ceydactivity.showButtonDialog(AppStrings.KIND_BASE + i, s2, s3, commanddonelistener, "none");
                }
            } else
            {
                responseListener.activity.setReady(true);
            }
        }
        super.onUpdate();
    }

    final ResponseTextListener responseListener;

    PostCommandListener(ResponseTextListener responsetextlistener)
    {
        responseListener = responsetextlistener;
        super();
    }
}
