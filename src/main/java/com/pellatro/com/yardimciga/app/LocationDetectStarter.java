/*
 * Starts location detection when its result fires. It passes a LocationDetectListener that points
 * back here, so the coordinates reach this object's owner and listener.
 */
package com.pellatro.com.yardimciga.app;

class LocationDetectStarter extends CThreadListener {
    final CEYDActivity owner;
    final CThreadListener listener;

    LocationDetectStarter(CEYDActivity owner, CThreadListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override // com.pellatro.com.yardimciga.app.CThreadListener
    public void onResult() {
        this.owner.runLocationCheck(true, false, true, new LocationDetectListener(this, true, "detectlocation"));
    }
}
