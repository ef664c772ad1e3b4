/*
 * Downloads a news feed off the UI thread, builds an HTML list of its items and hands the result
 * to the activity. doInBackground fills html, titles and texts from the feed JSON. onPostExecute
 * runs on the UI thread and either passes those strings to the loader's listener or shows them
 * with optional speech. The NewsLoader supplies the activity, the listener and the display
 * options.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class NewsFetchTask extends AsyncTask {

    final NewsLoader loader;
    String texts = "";
    String titles = "";
    String html = "";

    NewsFetchTask(NewsLoader loader) {
        super();
        this.loader = loader;

    }

    @Override
    protected Object doInBackground(Object[] arg) {
        List<JSONObject> results = null;
        int count = 0;

        // arg[0] is the feed URL that NewsLoader passes to execute.
        results = RssJsonConverter.fetchFeedJson((String) arg[0], "");
        html = "<ul class=\"collection\">";

        // count is raised before the check, so the loop stops at the tenth item and at most nine
        // items are rendered.
        for (JSONObject feed : results) {
            count++;
            if (count == 10) break;

            // Each optional field is read only when it is present and otherwise stays empty, so an
            // item with missing fields still produces a list entry.
            String encodedContent = "";
            try {
                if (feed.has("encodedContent")) encodedContent = feed.getString("encodedContent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String imageLink = "";
            try {
                if (feed.has("imageLink")) imageLink = feed.getString("imageLink");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String content = "";
            try {
                if (feed.has("text")) content = feed.getString("text");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String title = "";
            try {
                if (feed.has("title")) title = feed.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String link = "";
            try {
                // Without a "url" field the link stays empty.
                String url = feed.getString("url");
                link = url;
                try {
                    // resolve a redirect without following it
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(url).openConnection();
                    httpUrlConnection.setInstanceFollowRedirects(false);
                    httpUrlConnection.connect();
                    // With redirects disabled, a Location header gives the target directly and
                    // replaces link; without the header, the original url is kept.
                    String newURL = httpUrlConnection.getHeaderField("Location");
                    if (newURL != null) {
                        link = new URL(newURL).toString();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // If the connection fails, a connection error is spoken through the activity and
                // link keeps the unresolved url.
                loader.activity.say(CEYDActivity.formatResponse(CEYDActivity.getResString(R.string.news_connection_error)));
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String date = "";
            String longdate = "";
            // Both dates share one try, so a missing "date" leaves both empty, while a missing
            // "longdate" keeps date.
            try {

                date = feed.getString("date");
                longdate = feed.getString("longdate");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            imageLink = imageLink.trim();
            // An image link is kept only if its lowercase form contains an image extension and it
            // does not end in "//"; a path ending in "photo.JPG" passes, and a link with no
            // extension is cleared.
            if( imageLink.endsWith( "//" ) || !( imageLink.toLowerCase().contains( ".png" ) || imageLink.toLowerCase().contains( ".jpg" ) || imageLink.toLowerCase().contains( ".jpeg" ) || imageLink.toLowerCase().contains( ".gif" ) || imageLink.toLowerCase().contains( ".tif" ) ) ) imageLink = "";

            // Cleared or missing images use the bundled placeholder, which the img onError handler
            // also loads if the image fails to load.
            if (imageLink.equals("")) imageLink = "file:///android_asset/gifs/haberler.png";

            String themeColor = CEYDActivity.themeColor;
            // The link, image, title, content and date are HTML-escaped before they go into
            // attributes or text.
            String hrefHtml = TextUtils.htmlEncode(link);
            String imgHtml = TextUtils.htmlEncode(imageLink);
            // Item classes follow the theme: night mode uses white text, the light theme uses the
            // theme color with black text, and otherwise the darkened theme color with white text.
            html += "<li class=\"collection-item " + (CEYDActivity.nightMode ? " white-text " : (CEYDActivity.lightTheme ? themeColor + " black-text" : themeColor + " darken-1 white-text")) + "\"><table width=\"100%\"><tr><td valign=top><a valign=top href=\"" + hrefHtml + "\">" + "<img onError=\"this.onerror=null;this.src='file:///android_asset/gifs/haberler.png';\" align=left valign=top class=\"blk\" value=\"" + hrefHtml + "\"" + " style=\"display:block;vertical-align: bottom;max-width: 33%;max-height: 100%;\" src=\"" + imgHtml + "\"" + "></a>" +
                    "<a class=\"" + (CEYDActivity.nightMode ? " white-text " + CEYDActivity.themeColor : (!CEYDActivity.lightTheme ? "whttxt" + CEYDActivity.themeColor + " darken-1 " : "blktxt" + CEYDActivity.themeColor)) + "\" href=\"" + hrefHtml + "\"><strong><span class=\"nopadding\">" + TextUtils.htmlEncode(title.trim()) + "</span></strong></a>" + "<div>" + TextUtils.htmlEncode(content) + "</div><div><small>" + TextUtils.htmlEncode(date) + "</small></div></td></tr></table></li>";
            // titles and texts are ";"-separated lists in item order, used for speech or handed to
            // the listener.
            titles += title + ";";
            texts += content + ";";

        }
        html += "</ul>";
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Without prefReadNews, the SILENT flag is added to the display mode; mode flags are
        // combined by addition.
        boolean readNews = CPreferences.getBoolean("prefReadNews", false);
        loader.activity.hideProgress();

        if (loader.activity.announceNews) loader.activity.showMessage(DisplayMode.INFO + DisplayMode.SILENT, loader.activity.newsAnnouncement, null);

        // An inactive listener gets the raw results instead of a display: html in text, item texts
        // in label and titles in hint, after which its onUpdate is called.
        if (!loader.listener.active) {
            loader.listener.text = html;
            loader.listener.label = texts;
            loader.listener.hint = titles;
            loader.listener.onUpdate();
        } else {
            // readTitles chooses whether the titles or the full texts become the speech text; each
            // callback resumes listening when it is updated.
            if (loader.readTitles)
                 loader.activity.showContent(DisplayMode.HTML + (!readNews ? DisplayMode.SILENT : 0), html, CEYDActivity.toSpeechText(titles), new NewsReadCallback(this), loader.prompt, "");
            else
                loader.activity.showContent(DisplayMode.HTML + (!readNews ? DisplayMode.SILENT : 0), html, CEYDActivity.toSpeechText(texts), new NewsReadAltCallback(this), loader.prompt, "");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


}
