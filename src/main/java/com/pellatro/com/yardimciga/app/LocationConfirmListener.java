/*
 * Runs after the traffic location question is shown: it readies input and waits for the reply,
 * passing itself so that ConfirmYesListener can reach the proposed location, its score and the
 * lookup.
 */
package com.pellatro.com.yardimciga.app;

class LocationConfirmListener extends CThreadListener {
    final ScoredValue scored;
    final ItemState location;
    final LocationLookup lookup;

    LocationConfirmListener(LocationLookup lookup, boolean active, ItemState location, ScoredValue scored) {
        super(active);
        this.lookup = lookup;
        this.location = location;
        this.scored = scored;
    }

    @Override
    public void onUpdate() {
        this.lookup.activity.prepareInput();
        this.lookup.activity.waitForReply(new ConfirmYesListener(this, false));
    }
}
