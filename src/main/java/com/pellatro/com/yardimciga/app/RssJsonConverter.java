/*
 * Turns a downloaded RSS feed into one JSONObject per FeedItem. fetchFeedJson runs a new
 * RssFeedParser, and toJsonList copies each item's fields through fillJsonObject, which also
 * derives a day string and a compact timestamp from the stored publication date.
 */
package com.pellatro.com.yardimciga.app;

import android.text.Html;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class RssJsonConverter {
    private static final String BOLD_OPEN = "<B>";
    private static final String BOLD_CLOSE = "</B>";
    private static final String BR_TAG = "<BR>";
    private static final String SMALL_OPEN = "<SMALL>";
    private static final String SMALL_CLOSE = "</SMALL>";
    private static final String ITALIC_OPEN = "<I>";
    private static final String ITALIC_CLOSE = "</I>";

    /**
     * The date text comes from getLink, where RssFeedParser stores pubDate, and is parsed as an
     * English RFC 822 style date. On success, day is dd/MM/yyyy and longdate is yyyyMMddHHmmss in
     * the device time zone. On failure, including a null date, both stay empty.
     */
    private static void fillJsonObject(FeedItem item, JSONObject obj) throws JSONException {
        String title = item.getHeading();
        String description = item.getText();
        String date = item.getLink();
        String day = "";
        String longdate = "";
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        try {
            Date parsedDate = df.parse(date);
            DateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy");
            dayFormat.setTimeZone(TimeZone.getDefault());
            day = dayFormat.format(parsedDate);
            DateFormat longDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            longDateFormat.setTimeZone(TimeZone.getDefault());
            longdate = longDateFormat.format(parsedDate);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String imageLink = item.getImageUrl();
        String encodedContent = item.getSource();
        String userurl = "";
        if (item.getUrl() != null)
            userurl = item.getUrl().toString();
        // text is the title in bold, then the description, each followed by a line break, rendered
        // through Html.fromHtml.
        obj.put("text", Html.fromHtml(BOLD_OPEN + title + BOLD_CLOSE + BR_TAG + description + BR_TAG));
        // JSONObject.put with a null value removes the key, so an item without an image or without
        // encoded content has no such key.
        obj.put("imageLink", imageLink);
        obj.put("encodedContent", encodedContent);
        obj.put("title", title);
        obj.put("description", description);
        obj.put("url", userurl);
        obj.put("date", day);
        obj.put("longdate", longdate);
    }

    private static List<JSONObject> toJsonList(List<FeedItem> items) {
        List<JSONObject> output = new ArrayList<>();
        Iterator<FeedItem> it = items.iterator();
        while (it.hasNext()) {
            JSONObject obj = new JSONObject();
            FeedItem item = it.next();
            try {
                fillJsonObject(item, obj);
            } catch (JSONException e) {
            }
            output.add(obj);

        }
        return output;

    }

    /**
     * A new parser per call keeps items from earlier fetches out of the result.
     */
    public static List<JSONObject> fetchFeedJson(String url, String charset) {
        RssFeedParser feedParser = new RssFeedParser();
        List<FeedItem> items = feedParser.fetchItems(url, charset);
        return toJsonList(items);
    }
}
