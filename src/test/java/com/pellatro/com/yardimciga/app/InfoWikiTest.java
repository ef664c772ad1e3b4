/*
 * Checks answers from the Turkish Wikipedia query API, using JSON built by page for the intro
 * extract and the thumbnail. For a "nedir" question, a missing title makes the app ask again with
 * the other spelling and without exintro. If that also fails, it starts a web-search activity. For
 * "kimdir", a phone contact with that name is answered before any encyclopedia lookup.
 */
package com.pellatro.com.yardimciga.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InfoWikiTest extends InfoTestBase {
    /**
     * Shared start of every query URL; each test appends the prop, its options and the title.
     */
    static final String API = "tr.wikipedia.org/w/api.php?format=json&action=query&prop=";

    /**
     * With a field, the page is found under id 7 and carries that field. With null, it sits under
     * id -1 with "missing", the API's mark for an absent title.
     */
    static String page(String title, String field) {
        return "{\"query\":{\"pages\":{\"" + (field == null ? "-1\":{\"missing\":\"\"," : "7\":{\"pageid\":7," + field + ",")
                + "\"title\":\"" + title + "\"}}}}";
    }

    @Test
    public void summaryWithThumbnailAndWebSearchWhenNotFound() {
        // The extract's h2 heading is expected back as an h5 in the chat.
        web.serve(API + "extracts&exintro=1&redirects=true&titles=Ankara", page("Ankara", "\"extract\":\"<p>Ankara, Türkiye'nin başkentidir.</p><h2>Tarih</h2>\""));
        web.serve(API + "pageimages&pithumbsize=150&redirects=true&titles=Ankara", page("Ankara", "\"thumbnail\":{\"source\":\"http://img.example/ankara.jpg\"}"));
        // The title as typed, with a lower-case second word, is missing.
        web.serve(API + "extracts&exintro=1&redirects=true&titles=Ankara%20kalesi", page("Ankara kalesi", null));
        // The second request capitalizes each word and drops exintro, and this spelling is found.
        web.serve(API + "extracts&redirects=true&titles=Ankara%20Kalesi", page("Ankara Kalesi", "\"extract\":\"<p>Ankara Kalesi bir kaledir.</p>\""));
        // Missing under the only spelling served, so the app falls back to a web search.
        web.serve(API + "extracts&exintro=1&redirects=true&titles=Xyzqw", page("Xyzqw", null));
        String shown = type("Ankara nedir", "başkentidir");
        assertTrue(shown, shown.contains("src=\"http://img.example/ankara.jpg\"") && shown.contains("<h5>Tarih"));
        assertTrue(spokenToEnd().contains("ankara, türkiye'nin başkentidir"));
        // the first spelling is missing, the other one is found
        assertTrue(type("Ankara kalesi nedir", "kaledir").contains("Ankara Kalesi bir kaledir."));
        // found nowhere: a web search
        assertTrue(type("Xyzqw nedir", "arama").contains("Xyzqw için internette arama yapıyorum."));
        // The fallback is an ACTION_WEB_SEARCH intent whose query is the typed title.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Xyzqw", search.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void whoIsGivesTheContactOrElseTheSummary() {
        // Installs the contacts host with read permission and one contact, so that name is found
        // among contacts.
        CommHost.install(android.Manifest.permission.READ_CONTACTS);
        CommHost.contact("Ayşe Yılmaz", "05321234567");
        web.serve(API + "extracts&exintro=1&redirects=true&titles=Kopernik", page("Kopernik", "\"extract\":\"<p>Kopernik bir astronomdur.</p>\""));
        // A name with no contact falls through to the encyclopedia summary.
        assertTrue(type("Kopernik kimdir", "astronomdur").contains("Kopernik bir astronomdur."));
        // A name that matches a contact is answered with a tel link to its number.
        assertTrue(type("Ayşe Yılmaz kimdir", "05321234567").contains("href=\"tel:05321234567\""));
    }
}
