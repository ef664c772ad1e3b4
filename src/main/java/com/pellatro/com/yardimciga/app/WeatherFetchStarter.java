/*
 * Each onUpdate call launches a new WeatherFetchTask for the stored lookup, then runs the base
 * update.
 */
package com.pellatro.com.yardimciga.app;

class WeatherFetchStarter extends CThreadListener {
    final WeatherLookupTask lookup;

    WeatherFetchStarter(WeatherLookupTask lookup) {
        this.lookup = lookup;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onUpdate() {
        new WeatherFetchTask(this).execute();
        super.onUpdate();
    }
}
