/*
 * Static helpers that use Jsoup to pull text, numbers and coordinates out of scraped HTML pages,
 * plus MIME encoded-word decoding and conversion of readers or byte streams to text. Each method
 * parses its input afresh, narrows it with CSS or regex-attribute selectors, and returns plain
 * text or a number, so no state is shared between calls. Lookups that find nothing return an empty
 * string, zero or a fixed marker value instead of null.
 */
package com.pellatro.com.yardimciga.app;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeUtility;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

class HtmlParsing {
    /**
     * Private constructor, so the class is only used through its static methods.
     */
    private HtmlParsing(){
    }


    /**
     * Works on the <li> items of the schedule list that contain an <em> tag. With both filters
     * empty it joins all such items, so "<em>20:00</em> News" becomes "<b> 20:00</b> News<br>".
     * Otherwise it returns the raw HTML of the first item that contains either filter, ignoring
     * case. An empty result becomes a fixed message, and a page without the list returns "".
     */
    public static String findBroadcastSchedule(String html, String contain0, String contain){
        Elements matches = Jsoup.parse(html).select("ul[class=gunlukyayinakisi]").select("li");
        String schedule = "";
        if (matches.size()>0) {
            for (int i = 0; i < matches.size(); i++) {
                String itemHtml = matches.get(i).html();
                if(itemHtml.contains("<em>")) {
                    if(contain.isEmpty()&&contain0.isEmpty())
                        schedule+= itemHtml.replace("em>","b> ")+"<br>";
                    else{
                        if(itemHtml.toLowerCase().contains(contain.toLowerCase())||itemHtml.toLowerCase().contains(contain0.toLowerCase())){
                            return itemHtml;
                        }
                    }
                }
            }
            if(schedule.isEmpty()) schedule = "Yayın akışı bulunamamıştır Cümle formatı şu şekilde olmalıdır: trt-1 yayın akışı";
            return schedule;

        }
        return "";
    }
    /**
     * Tries selectors from most to least specific; each fallback runs only when every earlier one
     * matched nothing.
     */
    public static String extractArticleText(String html){
        Document doc = Jsoup.parse(html);
        Elements matches = doc.select("div[class~=.*det*ontent.*]");
        if(matches.size()==0) matches = doc.select("div[class*=ontent-det]");
        if(matches.size()==0) matches = doc.select("div.news-content");
        if(matches.size()==0) matches = doc.select("div[class~=.*ontent.*]");
        if(matches.size()==0) matches = doc.select("h1 ~ *");
        if(matches.size()==0) matches = doc.select("h2 ~ *");
        if(matches.size()==0) matches = doc.select("h3 ~ *");
        if(matches.size()==0) matches = doc.select("td");
        // Matches that exist but carry no text at all are also replaced by every <p>, so the
        // result is not blank just because a layout div matched.
        if(matches.size()==0||(matches.size()>0&&!matches.hasText())){
            matches = doc.select("p");
        }
        Elements elements = new Elements();
        for (Element element: matches
             ) {
            // Appending "|" changes the parsed document in place, so Elements.text() separates the
            // blocks with "|" instead of running them together.
            element.append("|");
            elements.add(element);
        }
        return elements.text();
    }
    public static String extractTextareaText(String html){
        return Jsoup.parse(html).select("textarea").text();
    }
    /**
     * Returns the text of the first direct child div of #content, parsed a second time so that
     * markup appearing inside that text is dropped.
     */
    public static String extractContentText(String html){
        Elements matches = Jsoup.parse(html).select("div[id=content] > div");
        if(matches.size()>0){
            return Jsoup.parse(matches.get(0).text()).text();
        }
        return "";
    }
    /**
     * Only the first <p> that follows an <h1> sibling is used.
     */
    public static String extractParagraphAfterTitle(String html){
        Elements matches = Jsoup.parse(html).select("h1 ~ p");
        if(matches.size()>0){
            return Jsoup.parse(matches.get(0).text()).text();
        }
        return "";
    }
    public static String extractLtrText(String html){
        Elements matches = Jsoup.parse(html).select("div[dir=ltr]");
        if(matches.size()>0){
            return Jsoup.parse(matches.get(0).text(),"ISO-8859-1").text();
        }
        return "";
    }

    public static String decodeEncodedWords(String string){
        // With strict decoding off, JavaMail also decodes encoded words that are not separated by
        // whitespace.
        System.setProperty("mail.mime.decodetext.strict", "false");
        // Matches RFC 2047 encoded words of the form =?charset?encoding?text?=.
        Pattern pattern = Pattern.compile("=\\?([^?]+)\\?([^?]+)\\?([^?]+)\\?=");
        Matcher matcher = pattern.matcher(string);
        ArrayList<String> list = new ArrayList<>(10);
        while (matcher.find()){
            list.add(matcher.group(0));
        }
        if(list.size()>0){
            // decoding stops at the first word that fails
            try {
                for (String word: list
                ) {
                    // String.replace swaps every occurrence of the word, so repeats need only one
                    // pass.
                    string = string.replace(word, MimeUtility.decodeText(word));
                }
            } catch (Exception ignored) {
            }
        }
        return string;
    }
    /**
     * Returns the argument of the first matching javascript link whose text contains pharmName,
     * ignoring case. For example, href "javascript:NobetciEczaneler('42')" gives "42". Returns ""
     * when no link matches.
     */
    public static String findPharmacyLinkId(String html, String pharmName){
        Elements matches = Jsoup.parse(html).select("a[href~=.*javascript:NobetciEczaneler.*]");
        if(matches.size()>0){
            for (int i = 0;i<matches.size();i++) {
                String text = matches.get(i).text();
                String hrefString = matches.get(i).attributes().get("href");
                if(text.toLowerCase().contains(pharmName.toLowerCase())){
                    return hrefString.replace("javascript:NobetciEczaneler('","").replace("')","");
                }
            }
        }
        return "";
    }


    /**
     * Turns block and line-break tags into "|" separators and strips all remaining markup, so the
     * layout survives as plain text.
     */
    public static String htmlToLineText(String html) {

        Document doc = Jsoup.parse(html);
        // Pretty printing is off so Jsoup adds no newlines or indentation of its own to
        // doc.html().
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));


        // "\\n" in Java source is the two characters backslash and n. Inserting them as text keeps
        // them from being collapsed as whitespace during output.
        doc.select("br").append("\\n");
        doc.select("p").prepend("\\n\\n");
        doc.select("tr").prepend("\\n\\n");
        doc.select("div").prepend("\\n\\n");

        String newHtml = doc.html();
        // The regex matches the literal backslash-n pair. Each <br> then yields "|", and each p,
        // tr or div starts with "||".
        newHtml = newHtml.replaceAll("\\\\n", "|");
        // Whitelist.none removes every tag and keeps only the text, with the "|" markers in place.
        return Jsoup.clean(newHtml, "", Whitelist.none(), new Document.OutputSettings().prettyPrint(false));
    }
    /**
     * Finds the first div after index 0 whose text starts with label, ignoring case, and parses
     * the div seek positions later. If the label is at index 2 and seek is 1, then "12,34 TL" at
     * index 3 becomes "12.34 " and the result is 12.34. Returns 0 when there are no matches, when
     * the target is out of range or when parsing fails.
     */
    public static Double parseValueAfterLabel(String html, String divSelector, int seek, String label) {

        Elements matches = Jsoup.parse(html).select(divSelector);

        double value = 0;
        if(matches.size()>0){
            // The list can include the matched containers themselves when they are divs, not only
            // their descendant divs.
            ArrayList<Element> elements = matches.select("div");
            int listSize = elements.size();
            for (int i = 0;i < listSize;i++){
                if(i==0) continue;
                Element e = elements.get(i);
                if(e.text().toLowerCase().startsWith(label.toLowerCase())){
                    if(listSize > i+seek){

                        try {
                            value = Double.parseDouble(elements.get(i + seek).text().replace(",",".").replace("TL","").trim());
                        } catch (Exception ex2){ ex2.printStackTrace(); }
                    }
                    // The search stops at the first label match even if no value could be parsed.
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Scans the rows matched by selector and uses the first row whose lowercased outer HTML, after
     * a fixed set of substitutions, contains tdContains. It then parses the text under
     * targetSelector in that row. Non-numeric text throws NumberFormatException to the caller, and
     * a page with no matching row gives 0.
     */
    public static Double parseValueInMatch(String html, String tdContains, String targetSelector, String selector) {
        Elements matches = Jsoup.parse(html).select(selector);

        double value = 0;
        if(matches.size()>0){

            for (int i = 0;i < matches.size();i++){
                String rowText = matches.get(i).toString().toLowerCase().toLowerCase().replace("\u0087","ç").replace("&auml;&plusmn;","ı").replace("&atilde;&frac14;","ü").replace("&aring;\u009f","ş").replace("&auml;\u009f","ğ");
                if(rowText.contains(tdContains.toLowerCase())){
                    String text = matches.get(i).select(targetSelector).text();
                    // When both separators appear, the dots are taken as thousands marks:
                    // "1.234,56 TL" becomes "1234,56 TL", then 1234.56.
                    if(text.contains(",") && text.contains(".")){
                        text = text.replace(".","");
                    }
                    value = Double.parseDouble(text.replace(",",".").replace("TL","").trim());
                    break;
                }
            }
        }

        return value;
    }

    /**
     * Reads the first div with a matching class that contains a <b>. The bold text goes into
     * subtitle, the rest of the div's text into artist, and the lng and lat values from the map
     * link's query into path and album. A page with no such div sets only artist, to a fixed
     * marker.
     */
    public static ItemState parseDutyPharmacy(String html) {
        Elements matches = Jsoup.parse(html).select("div[class~=.*s1.*]:has(b)");

        ItemState info = new ItemState();
        if(matches.size()>0){
            String text = matches.get(0).text();
            if(matches.get(0).select("b")!=null){
                Element element = matches.get(0).select("b").first();
                if(element!=null){
                    info.subtitle = element.text();
                }
            }
            // Removing the bold text leaves the remaining text of the div, without the name.
            info.artist = Jsoup.parse(text).text().replace(info.subtitle,"").trim();
            String src = matches.get(0).select("a[href*=nobetci_map]").attr("href");
            String[] params = new String[0];
            try {
                // A malformed link is printed and leaves params empty, so no coordinates are set.
                params = new URL(src).getQuery().split("&");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            for (String param : params) {
                int idx = param.indexOf('=');
                try {
                    String key = URLDecoder.decode(param.substring(0, idx), "UTF-8");
                    String value = URLDecoder.decode(param.substring(idx + 1), "UTF-8");
                    if(key.equals("lng")){
                        info.path = value;
                    }
                    if(key.equals("lat")){
                        info.album = value;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }else{
            info.artist = "Bulunamadı";
        }

        return info;
    }

    /**
     * Lines are joined without separators, so line breaks vanish before Jsoup extracts the text.
     * The reader is left open for the caller.
     */
    public static String readTextFromReader(Reader is) throws IOException {

        StringBuilder sb = new StringBuilder("");

        BufferedReader reader = new BufferedReader(is);

        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        Document document = Jsoup.parse(sb.toString());

        return document.text();
    }

    public static String stripHtml(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * The string is encoded with the platform default charset, then Jsoup decodes those bytes as
     * charSet. Returns "" if that fails.
     */
    public static String htmlBytesToText(String html, String charSet) {
        ByteArrayInputStream stream = new ByteArrayInputStream(html.getBytes());
        try {
            return Jsoup.parse(stream, charSet, "").text();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
