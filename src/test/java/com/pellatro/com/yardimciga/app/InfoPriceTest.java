/*
 * Checks gold, currency and fuel price answers. Each test serves an HTML page at the price site's
 * path, types a question, and checks two forms of the answer: the shown text writes the price with
 * a dot decimal, and the spoken text is lower-cased and keeps a comma with two decimals. Gold and
 * currency pages are tables built from row, while the fuel page is a div block of name, city and
 * price. A page that lacks the asked kind, or has no prices at all, must give the temporary
 * market-data message.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertTrue;

import java.nio.charset.Charset;

import org.junit.Test;

public class InfoPriceTest extends InfoTestBase {
    /**
     * One price row: the tr class names the list, the first cell holds the code, then come the
     * alis (buy) and satis (sell) cells. Values use Turkish number format, with a dot for
     * thousands and a comma for decimals.
     */
    static String row(String type, String code, String buy, String sell) {
        return "<tr class=\"" + type + "\"><td>" + code + "</td><td class=\"alis\">" + buy + "</td><td class=\"satis\">" + sell + "</td></tr>";
    }

    @Test
    public void goldPrice() {
        // The gold page goes out as ISO-8859-1 bytes and the currency page as ISO-8859-9. Every
        // character in these rows is ASCII, so both encodings give the same text.
        web.serve("dovizchi.com/pg/altin", ("<table>" + row("altin-bliste", "CYR", "4.010,00", "4.100,50")
                + row("altin-bliste", "GRM", "2.400,10", "2.450,75") + "</table>").getBytes(Charset.forName("ISO-8859-1")));
        String shown = type("Çeyrek altın ne kadar", "liradır");
        // The plain price question reads the sell cell: "4.100,50" loses its thousands dot and
        // shows as 4100.5.
        assertTrue(shown, shown.contains("Çeyrek altın fiyatı 4100.5 liradır") && shown.contains("Dovizchi.com"));
        // The spoken form keeps the comma and both decimals: 4100,50.
        assertTrue(spokenToEnd().contains("çeyrek altın fiyatı 4100,50 liradır"));
        assertTrue(type("Gram altın fiyatı", "liradır").contains("Gram altın fiyatı 2450.75 liradır"));
        // a kind the page does not list
        assertTrue(type("Hamit altın fiyatı", "ulaşılamıyor").contains("Geçici olarak piyasa bilgilerine ulaşılamıyor."));
    }

    @Test
    public void currencyBuyAndSellPrice() {
        web.serve("dovizchi.com/pg/doviz", ("<table>" + row("bliste", "USD", "32,10", "32,45")
                + row("bliste", "EUR", "35,05", "35,20") + "</table>").getBytes(Charset.forName("ISO-8859-9")));
        String shown = type("Dolar alış fiyatı", "liradır");
        // "alış" picks the buy cell, so 32,10 is shown as 32.1.
        assertTrue(shown, shown.contains("USD alış fiyatı 32.1 liradır"));
        assertTrue(spokenToEnd().contains("usd alış fiyatı 32,10 liradır"));
        shown = type("Euro satış kuru", "liradır");
        // "satış" picks the sell cell, so 35,20 is shown as 35.2.
        assertTrue(shown, shown.contains("EUR satış fiyatı 35.2 liradır"));
        // the page also comes with status 400, which is read as well
        web.serve("dovizchi.com/pg/doviz", 400, ("<table>" + row("bliste", "USD", "33,10", "33,45") + "</table>").getBytes(Charset.forName("ISO-8859-9")), null);
        assertTrue(type("Dolar alış fiyatı", "liradır").contains("USD alış fiyatı 33.1 liradır"));
    }

    @Test
    public void fuelPrice() {
        // The fuel block lists each fuel as three divs: name, city and price with "TL".
        web.serve("benzin.doviz.com/", "<div class=\"doviz-column btblue\"><div>K95 Kurşunsuz</div><div>İstanbul</div><div>42,15 TL</div>"
                + "<div>MO1 Motorin</div><div>İstanbul</div><div>43,80 TL</div></div>");
        String shown = type("Benzin fiyatı ne kadar", "liradır");
        // The page name "K95 Kurşunsuz" is answered as "Kurşunsuz 95", with the price 42,15 shown
        // as 42.15.
        assertTrue(shown, shown.contains("Kurşunsuz 95 litre fiyatı 42.15 liradır"));
        assertTrue(spokenToEnd().contains("kurşunsuz 95 litre fiyatı 42,15 liradır"));
        // 43,80 is shown as 43.8, because the trailing zero is dropped on screen.
        assertTrue(type("Motorin fiyatı", "liradır").contains("Motorin litre fiyatı 43.8 liradır"));
        // a fuel the page does not list
        assertTrue(type("Otogaz fiyatı", "ulaşılamıyor").contains("Geçici olarak piyasa bilgilerine ulaşılamıyor."));
        // a page with no prices in its block
        web.serve("benzin.doviz.com/", "<div class=\"doviz-column btblue\">Fiyatlar güncelleniyor</div>");
        assertTrue(type("Benzin fiyatı", "ulaşılamıyor").contains("Geçici olarak piyasa bilgilerine ulaşılamıyor."));
    }
}
