/*
 * Checks the match-score command against a live-soccer RSS feed served by the web stub in
 * InfoTestBase. The cases are a recent match, an older one, a title with a kick-off time and a
 * team missing from the feed.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class InfoMatchTest extends InfoTestBase {
    /**
     * Builds one RSS item whose description holds the score and whose pubDate uses the RFC 822
     * pattern with English day and month names, as feeds write them.
     */
    static String item(String title, String score, Date date) {
        return "<item><title>" + title + "</title><description>" + score + "</description><content:encoded>Skor " + score + "</content:encoded><pubDate>"
                + new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(date) + "</pubDate></item>";
    }

    @Test
    public void matchScoresOfATeam() {
        Date today = new Date();
        // 10 * 86400000 ms is ten days, so the second match counts as older and is listed without
        // its date.
        web.serve("www.scorespro.com/rss2/live-soccer.xml", "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Skorlar</title>"
                + item("Galatasaray - Fenerbahçe", "2:1", today)
                + item("Beşiktaş - Trabzonspor", "0:0", new Date(today.getTime() - 10 * 86400000L))
                + item("Kasımpaşa - Rizespor (Süper Lig 20:45)", "1:0", today) + "</channel></rss>");
        // The second argument marks the end of the awaited output. The score 2:1 is shown as "2 1"
        // and today's date is added in dd/MM/yyyy form.
        String shown = type("Galatasaray maçı kaç kaç", "</table>");
        assertTrue(shown, shown.contains("Galatasaray - Fenerbahçe") && shown.contains("2 1")
                && shown.contains(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(today)));
        assertFalse(shown, shown.contains("Trabzonspor"));
        // an older match is listed without its date
        shown = type("Beşiktaş maçı kaç kaç", "</table>");
        assertTrue(shown, shown.contains("Beşiktaş - Trabzonspor") && shown.contains("0 0") && !shown.contains("<small>"));
        // a time in parentheses in the title is moved one hour on and said as the hour
        shown = type("Kasımpaşa maçı kaç kaç", "</table>");
        assertTrue(shown, shown.contains("Kasımpaşa - Rizespor (Süper Lig saat 21 45)"));
        // a team with no match in the feed
        assertTrue(type("Kartalspor maçı kaç kaç", "Kullanım").contains("(TAKIM İSMİ) maçı kaç kaç"));
    }
}
