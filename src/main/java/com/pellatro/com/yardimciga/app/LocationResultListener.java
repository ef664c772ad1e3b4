/*
 * Runs after the location notice has been output. It starts the nearby search for the resolved
 * place with the task's source and callback, the stored flag and the coordinate suffix.
 */
package com.pellatro.com.yardimciga.app;

class LocationResultListener extends CThreadListener {
    final LocationSearchTask parent;
    final ItemState location;
    final boolean flag;
    final String suffix;

    LocationResultListener(LocationSearchTask parent, ItemState location, boolean flag, String suffix) {
        this.parent = parent;
        this.location = location;
        this.flag = flag;
        this.suffix = suffix;
    }

    @Override
    public void onUpdate() {
        parent.owner.searchNearby("", location, null, parent.source, flag, parent.callback, suffix);
        super.onUpdate();
    }
}
