/*
 * Handles a WikiSummaryTask result. Text starting with "SAYFADA " or "### " falls back to a web
 * search for the normalized title. Other text goes to the task's inactive listener, or is output
 * with TextResultReadyListener resuming listening.
 */
package com.pellatro.com.yardimciga.app;

import org.jsoup.Jsoup;

class TextResultListener extends CThreadListener
{

    TextResultListener(WikiSummaryTask task)
    {
        this.task = task;
    }

    @Override
    public void onUpdate()
    {
        if(text.trim().startsWith("SAYFADA ") || text.trim().startsWith("### "))
        {
            task.owner.searchWeb(CEYDActivity.normalizeTitle(task.displayTitle), task.listener);
            super.onUpdate();
            return;
        }
        String cleanText = text;
        // Parsed with Jsoup only when one of these four entities appears, for example "a &lt; b"
        // becomes "a < b".
        if(cleanText.contains("&lt;") || text.contains("&gt;") || text.contains("&uuml;") || text.contains("&ccedil;"))
            cleanText = Jsoup.parse(text).text();
        // listener must be non-null here. When inactive it gets the trimmed text.
        if(!task.listener.active)
        {
            task.listener.text = cleanText.trim();
            task.listener.onUpdate();
        } else
        {
            task.owner.output(OutputMode.TEXT, cleanText, new TextResultReadyListener(this));
        }
        super.onUpdate();
    }

    final WikiSummaryTask task;
}
