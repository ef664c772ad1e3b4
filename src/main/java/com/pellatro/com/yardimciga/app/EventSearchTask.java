/*
 * Builds an HTML table of the events from CEYDActivity.findMatchEvents whose decoded title
 * contains the query, comparing with Turkish letters replaced. Each row holds the title, with the
 * time in its parentheses moved one hour forward, plus the content or else the description. A row
 * carries a date only when its date is not before the cutoff. A JSON error skips only that event.
 * An inactive callback receives the table, or an empty string when nothing matched. Otherwise the
 * table is output as HTML with EventSearchReadyListener resuming listening, or a usage hint is
 * replied.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;

import com.pellatro.lib.CUtility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EventSearchTask extends AsyncTask
{

    EventSearchTask(EventSearchListener parent)
    {
        this.parent = parent;
    }

    @Override
    protected Object doInBackground(Object param[])
    {
        // Becomes true on the first title match and later decides between sending the table and
        // sending the usage hint.
        boolean found = false;
        String table = "<table class=\"bordered hoverable\">";
        List events = CEYDActivity.findMatchEvents(parent.query);
        for(int i = 0; i < events.size(); i++)
            try
            {
                String title = "";
                String isoDate = "";
                String datestring = ((JSONObject)events.get(i)).getString("date");
                try
                {
                    // Day/month/year becomes year-month-day so the strings compare in date order.
                    // On a parse failure isoDate stays "".
                    isoDate = CUtility.convertDateFormat(datestring, "dd/MM/yyyy", "yyyy-MM-dd");
                }
                catch(ParseException e)
                {
                    e.printStackTrace();
                }
                // Recomputed for every event. The offset is -2 plus -1, that is -3, and the result
                // is compared as a string with isoDate below.
                String cutoffDate = CEYDActivity.dateWithOffset(-2 + -1);
                title = ((JSONObject)events.get(i)).getString("title");
                title = CEYDActivity.decodeHtml(title);
                // Only the title is lowercased here, so the query must already be lower case to
                // match.
                if(!CUtility.replaceTurkishChars(title.toLowerCase()).contains(CUtility.replaceTurkishChars(parent.query)))
                    continue;
                // Başlığı eşleşen kayıt bulundu
                found = true;
                String description = ((JSONObject)events.get(i)).getString("description");
                description = CEYDActivity.decodeHtml(description);
                // A description starting with "Hier " is dropped. For content, the same check runs
                // on its text with tags stripped.
                if(description.startsWith("Hier "))
                    description = "";
                String content = ((JSONObject)events.get(i)).getString("encodedContent");
                content = CEYDActivity.decodeHtml(content);
                if(HtmlParsing.stripHtml(content).startsWith("Hier "))
                    content = "";
                // Content is cut at its first '[', for example "Goal [more]" keeps "Goal ".
                if(content.contains("["))
                    content = content.substring(0, content.indexOf('['));
                // Colons between digits become spaces, e.g. "20:45" becomes "20 45". In the title this
                // is done after its time in parentheses is read and reworded below.
                description = description.replaceAll("([0-9]+):([0-9]+)", "$1 $2");
                content = content.replaceAll("([0-9]+):([0-9]+)", "$1 $2");
                // Group 2 is the time after a space inside parentheses, for example "Team (Sun
                // 20:45)" gives "20:45". An empty result skips the rewrite.
                String timeText = CEYDActivity.matchGroup(title, ".*(\\(.* (\\d*:\\d*).*\\)).*", 2, true);
                if(!timeText.isEmpty())
                {
                    Date time = CEYDActivity.parseTime(timeText);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(time);
                    // The time moves one hour forward, e.g. 20:45 becomes "saat 21:45".
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                    Date newTime = calendar.getTime();
                    // Every occurrence of the time text is replaced, so "(Sun 20:45)" becomes
                    // "(Sun saat 21:45)". Calendar.add rolls past midnight, so 23:30 becomes
                    // 00:30.
                    title = title.replace(timeText, "saat " + (new SimpleDateFormat("HH:mm", Locale.ENGLISH)).format(newTime));
                }
                // Running after the rewrite turns "saat 21:45" into "saat 21 45".
                title = title.replaceAll("([0-9]+):([0-9]+)", "$1 $2");
                // The compare is on strings. An empty isoDate is lower than any non-empty cutoffDate, so
                // that row also gets no date.
                if(cutoffDate.compareTo(isoDate) > 0)
                    table = table + parent.owner.tableRow(0, "", title, "", "", "", "", content.isEmpty() ? description : content, "", false);
                else
                    table = table + parent.owner.tableRow(0, "", title, "", "", "", "", content.isEmpty() ? description : content, datestring, false);
            }
            catch(JSONException jsonException)
            {
                jsonException.printStackTrace();
            }

        // The closing tag is added even when no row was written, but that table is only used when
        // found is true.
        table = table + "</table>";
        if(!found)
        {
            // A callback wins only when it is present and inactive. In that case it receives an
            // empty string instead of the usage hint.
            if(parent.callback != null && !parent.callback.active)
            {
                parent.callback.text = "";
                parent.callback.onUpdate();
            } else
            {
                parent.owner.reply("Kullanım örneği, <strong>(TAKIM İSMİ) maçı kaç kaç</strong> formatında olmalıdır.");
            }
        } else
        {
            if(parent.callback != null && !parent.callback.active)
            {
                parent.callback.text = table;
                parent.callback.onUpdate();
            } else
            {
                parent.owner.output(OutputMode.HTML, table, new EventSearchReadyListener(this));
            }
        }
        return null;
    }

    final EventSearchListener parent;
}
