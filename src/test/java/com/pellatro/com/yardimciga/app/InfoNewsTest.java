/*
 * Checks that a news section's RSS headlines are listed with their text, resolved link and date,
 * and are read aloud when prefReadNews is on.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoNewsTest extends InfoTestBase {
    /**
     * The image URL uses the title's length, so the two items differ, and the text follows the img
     * inside the CDATA description.
     */
    static String item(String title, String text, String link) {
        return "<item><title>" + title + "</title><link>" + link + "</link><description><![CDATA[<img src=\"http://img.example/"
                + title.length() + ".jpg\"/>" + text + "]]></description><pubDate>Mon, 06 May 2024 10:15:00 +0300</pubDate></item>";
    }

    @Test
    public void newsHeadlinesOfASectionAreShownAndRead() {
        web.serve("www.trthaber.com/spor_articles.rss", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Spor</title>"
                + item("Derbi yarın oynanacak", "Maç saat 19.00'da.", "http://haber.example/1")
                + item("Milli takım kampa girdi", "Kadro açıklandı.", "http://haber.example/2") + "</channel></rss>");
        // The second item's link answers with a 302 redirect, and the list shows the redirect's
        // target instead of the original link.
        web.serve("haber.example/2", 302, new byte[0], "http://haber.example/kamp");
        CPreferences.saveBooleanToDatabase("prefReadNews", true);
        String shown = type("Spor haberleri", "</ul>");
        assertTrue(shown, shown.contains("Derbi yarın oynanacak") && shown.contains("Milli takım kampa girdi"));
        assertTrue(shown, shown.contains("Kadro açıklandı.") && shown.contains("http://haber.example/kamp") && shown.contains("06/05/2024"));
        // The spoken text is lower-cased, so headlines are matched in lower case.
        String said = spokenToEnd();
        assertTrue(said, said.contains("derbi yarın oynanacak") && said.contains("milli takım kampa girdi"));
    }
}
