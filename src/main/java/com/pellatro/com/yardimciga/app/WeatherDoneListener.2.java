package com.pellatro.com.yardimciga.app;

/**
 * Resumes listening once the weather card has been shown, then runs the base completion.
 */
class WeatherDoneListener extends CThreadListener {
    final WeatherFetchTask fetchTask;

    WeatherDoneListener(WeatherFetchTask whTask) {
        this.fetchTask = whTask;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.fetchTask.starter.lookup.owner.resumeListening(true);
        super.onResult();
    }
}
