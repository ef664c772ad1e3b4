/*
 * Answers a topic question whose subject is taken from the query with the pattern of the NEDIR
 * command; for "who is" questions the contacts are tried first. Otherwise it downloads a Wikipedia
 * extract, English or Turkish by app language, and retries with an alternate spelling of the title
 * when the first attempt gives nothing. A thumbnail is prepended when one exists. The article is
 * then shown and spoken, or given as plain text to an inactive listener. With no article it goes
 * to the ondescriptionnotfound script, and a JSON error falls back to a web search.
 */
package com.pellatro.com.yardimciga.app;

import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.BreakIterator;
import java.util.Locale;

import org.json.JSONException;

class WikiSummaryTask extends AsyncTask {
    final CEYDActivity owner;
    final String query;
    final PhoneCall call;
    final CThreadListener listener;
    /**
     * Starts empty so that later isEmpty checks still work when the download throws IOException.
     */
    String articleText = "";
    /**
     * Keeps the article before the image and heading changes; it becomes the spoken text.
     */
    String plainText = "";
    ConfigEntry sourceEntry;
    String rawTitle;
    String title;
    String altTitle;
    String encodedTitle;
    String encodedAltTitle;
    String displayTitle;
    String trExtractUrlBase;
    String enExtractUrlBase;
    String trIntroUrlBase;
    String enIntroUrlBase;
    String trImageUrlBase;
    String enImageUrlBase;
    String trExtractUrl;
    String enExtractUrl;
    String trAltExtractUrl;
    String enAltExtractUrl;
    String trImageUrl;
    String enImageUrl;
    String trAltImageUrl;
    String enAltImageUrl;

    WikiSummaryTask(CEYDActivity activity, String query, PhoneCall phoneCall, CThreadListener listener) throws UnsupportedEncodingException {
        this.owner = activity;
        this.query = query;
        this.call = phoneCall;
        this.listener = listener;
        this.sourceEntry = this.owner.findCommand("NEDIR");
        // Group 1 of the command phrase matched against the query is the topic; normalizeTitle and
        // alternateTitle give its two spellings.
        this.rawTitle = CEYDActivity.matchGroup(this.query, this.sourceEntry.phrase, 1);
        this.title = CEYDActivity.normalizeTitle(this.rawTitle);
        this.altTitle = CEYDActivity.alternateTitle(this.rawTitle);
        // URLEncoder turns spaces into "+", which is replaced by "%20", e.g. "Ankara Kalesi"
        // becomes "Ankara%20Kalesi".
        this.encodedTitle = URLEncoder.encode(this.title.trim(), "UTF-8").replace("+", "%20");
        this.encodedAltTitle = URLEncoder.encode(this.altTitle.trim(), "UTF-8").replace("+", "%20");
        this.displayTitle = this.title;
        // Three base URL kinds per language: full extracts, intro-only extracts (exintro=1), and
        // page images with a 150-pixel thumbnail; all follow redirects.
        this.trExtractUrlBase = "https://tr.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&redirects=true&titles=";
        this.enExtractUrlBase = "https://en.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&redirects=true&titles=";
        this.trIntroUrlBase = "https://tr.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro=1&redirects=true&titles=";
        this.enIntroUrlBase = "https://en.wikipedia.org/w/api.php?format=json&action=query&prop=extracts&exintro=1&redirects=true&titles=";
        this.trImageUrlBase = "https://tr.wikipedia.org/w/api.php?format=json&action=query&prop=pageimages&pithumbsize=150&redirects=true&titles=";
        this.enImageUrlBase = "https://en.wikipedia.org/w/api.php?format=json&action=query&prop=pageimages&pithumbsize=150&redirects=true&titles=";
        // Each of the eight lookup URLs pairs one base with either the normal or the alternate
        // encoded title.
        this.trExtractUrl = this.trExtractUrlBase + this.encodedTitle;
        this.enExtractUrl = this.enExtractUrlBase + this.encodedTitle;
        this.trAltExtractUrl = this.trExtractUrlBase + this.encodedAltTitle;
        this.enAltExtractUrl = this.enExtractUrlBase + this.encodedAltTitle;
        this.trImageUrl = this.trImageUrlBase + this.encodedTitle;
        this.enImageUrl = this.enImageUrlBase + this.encodedTitle;
        this.trAltImageUrl = this.trImageUrlBase + this.encodedAltTitle;
        this.enAltImageUrl = this.enImageUrlBase + this.encodedAltTitle;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String imageUrl = "";
        String permissionMessage = "Rehberinize iznim olmadığı için bakamadım. İsterseniz ayarlardan izin verebilirsiniz.";
        // Stores the raw topic under "staTopic" before any lookup runs.
        CEYDActivity.saveString("staTopic", this.rawTitle);

        // A "who is" question is answered from the contacts first; without a match it falls through to Wikipedia.
        if (this.owner.lastInput.contains(" kim")) {
            try {
                // A SecurityException from the contact lookup shows the permission message and
                // ends the task without trying Wikipedia.
                StringBuilder contacts = this.owner.buildContactCard(this.title, this.call);
                if (contacts.length() > 0) {
                    this.owner.showMessage(AppStrings.assistantTag, contacts.toString(), true);
                    return null;
                }
            } catch (SecurityException e) {
                this.owner.showMessage(AppStrings.assistantTag, permissionMessage, true);
                return null;
            }
        }
        try {

            // Only the primary URLs switch to intro-only; the alternate URLs still ask for the
            // full extract.
            if (this.owner.shortSummaryEnabled()) {
                this.trExtractUrl = this.trIntroUrlBase + this.encodedTitle;
                this.enExtractUrl = this.enIntroUrlBase + this.encodedTitle;
            }

            // A language containing "en" selects English Wikipedia. The alternate is fetched only
            // when the first parse is empty and the URLs differ, so identical spellings cause no
            // second download. With short summaries on, the URLs always differ.
            if (CEYDActivity.language.contains("en")) {
                if (((this.articleText = this.owner.parseExtract(this.owner.download(this.enExtractUrl))).isEmpty()) && !this.enExtractUrl.equals(this.enAltExtractUrl)) {
                    this.articleText = this.owner.parseExtract(this.owner.download(this.enAltExtractUrl));
                }
            } else if (((this.articleText = this.owner.parseExtract(this.owner.download(this.trExtractUrl))).isEmpty()) && !this.trExtractUrl.equals(this.trAltExtractUrl)) {
                this.articleText = this.owner.parseExtract(this.owner.download(this.trAltExtractUrl));
            }

            // Copied before the image is prepended, so the spoken text never contains the img tag.
            this.plainText = this.articleText;

            // Collects the leading sentences of the article; the result is not used further.
            String summary = "";
            BreakIterator sentenceInstance = BreakIterator.getSentenceInstance(new Locale("tr", "TR"));
            sentenceInstance.setText(this.articleText);
            int first = sentenceInstance.first();
            int next = sentenceInstance.next();
            int sentenceCount = 0;
            while (next != -1) {
                if (this.articleText != null && !this.articleText.substring(first, next).equals("")) {
                    summary = summary + this.articleText.substring(first, next);
                    if (++sentenceCount > 1 && summary.length() > 100) {
                        break;
                    }
                }
                first = next;
                next = sentenceInstance.next();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error searches the web for the display title, lower-cased with Turkish rules
            // so "I" becomes "ı", and ends the task; an IOException is only logged and processing
            // continues with whatever articleText holds.
            this.owner.searchWeb(CEYDActivity.toQuery(this.displayTitle.toLowerCase(new Locale("tr", "TR"))), this.listener);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A thumbnail is requested only when text was found, and always with the primary
            // title's image URL.
            if (!this.articleText.isEmpty()) {
                if (CEYDActivity.language.contains("en")) {
                    imageUrl = this.owner.parseThumbnail(this.owner.download(this.enImageUrl));
                } else {
                    imageUrl = this.owner.parseThumbnail(this.owner.download(this.trImageUrl));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!imageUrl.isEmpty()) {
            // The image is placed first, aligned left and top, so the text flows beside it.
            this.articleText = "<img class=\"blk\" align=\"left\" valign=\"top\" src=\"" + imageUrl + "\">" + this.articleText;
        }

        if (this.articleText.isEmpty()) {
            // With no article the script's not-found answer is handled by TextResultListener.
            this.owner.runScript(new String[]{"{!RET ondescriptionnotfound " + this.displayTitle + "!}"}, new TextResultListener(this));
        } else {
            // Demotes section headings by replacing opening <h2 and <h3 with <h5 and <h6.
            String html = this.articleText.replace("<h2", "<h5").replace("<h3", "<h6");
            this.articleText = html;
            // An inactive listener gets the article with HTML stripped, and nothing is displayed.
            if (!this.listener.active) {
                String htmlStripped = this.articleText = HtmlParsing.stripHtml(html);
                this.listener.text = htmlStripped;
                this.listener.onUpdate();
                return null;
            }
            // The spoken version comes from plainText, formatted and converted from HTML to a
            // plain string; LoadingStopListener runs after the reply.
            this.owner.replyHtml(AppStrings.assistantTag, html, Html.fromHtml(CEYDActivity.formatResponse(this.plainText)).toString(), new LoadingStopListener(this));
        }
        return null;
    }
}
