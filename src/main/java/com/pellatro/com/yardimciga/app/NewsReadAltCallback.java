/*
 * Callback for the full-text news display: it runs the base update and then resumes listening.
 */
package com.pellatro.com.yardimciga.app;

class NewsReadAltCallback extends CThreadListener {

    final NewsFetchTask task;

    NewsReadAltCallback(NewsFetchTask task){
        super();
        this.task = task;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        task.loader.activity.resumeListening(true);
    }
}
