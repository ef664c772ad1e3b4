/*
 * Picks the feed URL for a requested news section and starts a NewsFetchTask with it. The task
 * later reads this loader's activity, listener, readTitles and prompt when results arrive.
 */
package com.pellatro.com.yardimciga.app;

import android.preference.PreferenceManager;

import com.pellatro.lib.CUtility;

class NewsLoader extends CThreadListener {
    final String fallback;
    final String language;
    final CEYDActivity activity;
    final String section;
    final CThreadListener listener;
    final boolean readTitles;
    final String prompt;

    NewsLoader(CEYDActivity activity, String section, String fallback, CThreadListener listener, boolean readTitles, String prompt, String language) {
        this.activity = activity;
        this.section = section;
        this.fallback = fallback;
        this.listener = listener;
        this.readTitles = readTitles;
        this.prompt = prompt;
        this.language = language;
    }

    @Override
    public void onUpdate() {

        String feedUrl = fallback;

        // A null section uses the fallback URL unchanged; an empty section skips matching and
        // takes the first feed.
        if (section != null) {

            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
            // The two arrays are matched by index, so each category must sit at the same position
            // as its feed URL.
            String[] feedUrls = activity.appResources().getStringArray(R.array.news_feed_urls);
            String[] categories = activity.appResources().getStringArray(R.array.news_categories);
            int i = 0;
            if (!section.equals("")) {
                for (String category : categories) {
                    // i stops at the first matching category; if nothing matches it ends equal to
                    // categories.length.
                    if (CUtility.equalsIgnoringTurkishChars(category, section)) break;
                    i++;
                }
            }
            // an unknown section falls back to the first feed
            if (i == categories.length) i = 0;
            feedUrl = feedUrls[i];
        }

        new NewsFetchTask(this).execute(feedUrl);
        super.onUpdate();
    }
}
