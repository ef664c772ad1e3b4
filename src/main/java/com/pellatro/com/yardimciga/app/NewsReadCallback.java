/*
 * Callback for the news-titles display: it runs the base update and then resumes listening.
 */
package com.pellatro.com.yardimciga.app;

class NewsReadCallback extends CThreadListener {

    final NewsFetchTask task;

    NewsReadCallback(NewsFetchTask task){
        super();
        this.task = task;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        task.loader.activity.resumeListening(true);
    }
}
