/*
 * Checks word translation. Each query URL carries the auto source language, the target code (en or
 * de) and the lower-cased typed word. The answer is the text of the page's t0 div, shown in a bot
 * bubble and spoken. A page without that div gives the not-found reply.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InfoTranslateTest extends InfoTestBase {
    @Test
    public void wordTranslatedAndSpoken() {
        web.serve("translate.google.com/m?sl=auto&tl=en&q=elma", "<html><body><div dir=\"ltr\" class=\"t0\">apple</div></body></html>");
        web.serve("translate.google.com/m?sl=auto&tl=de&q=kitap", "<html><body><div dir=\"ltr\" class=\"t0\">Buch</div></body></html>");
        // This page has no t0 div, so no translation can be read from it.
        web.serve("translate.google.com/m?sl=auto&tl=en&q=xyzqw", "<html><body><div>?</div></body></html>");
        assertTrue(type("Elma ingilizcesi", "apple").contains("<div class=\"bot\">apple</div>"));
        assertTrue(spokenToEnd().contains("apple"));
        assertTrue(type("Kitap almancası", "Buch").contains("Buch"));
        // no translation on the page
        assertTrue(type("Xyzqw ingilizcesi", "bulamadım").contains("xyzqw için İngilizce karşılığını bulamadım ne yazık ki."));
    }
}
