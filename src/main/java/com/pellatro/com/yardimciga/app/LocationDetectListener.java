/*
 * Completes a location detection run and routes the stored coordinates as "latitude,longitude"
 * text. A listener that is present and not active receives that text, and the coordinates are also
 * saved. Otherwise the owner replies with the text directly.
 */
package com.pellatro.com.yardimciga.app;

class LocationDetectListener extends CThreadListener {
    final LocationDetectStarter starter;

    LocationDetectListener(LocationDetectStarter starter, boolean active, String name) {
        super(active, name);
        this.starter = starter;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.done = true;
        // An empty latitude counts as no fix. A passive listener then gets the "!#!" marker, and
        // any other case gets the t7 resource text as a reply.
        if (!CEYDActivity.location.latitude.equals("")) {
            CThreadListener listener = this.starter.listener;
            if (listener != null && !listener.active) {
                listener.text = CEYDActivity.location.latitude + "," + CEYDActivity.location.longitude;
                CEYDActivity.saveString("MYLATITUDE", CEYDActivity.location.latitude);
                CEYDActivity.saveString("MYLONGITUDE", CEYDActivity.location.longitude);
                this.starter.listener.onResult();
                return;
            }
            this.starter.owner.reply(CEYDActivity.location.latitude + "," + CEYDActivity.location.longitude);
            return;
        }
        CThreadListener listener = this.starter.listener;
        if (listener == null || listener.active) {
            this.starter.owner.reply(CEYDActivity.getResString(R.string.t7));
            return;
        }
        this.starter.listener.text = "!#!";
        this.starter.listener.onResult();
    }
}
