/*
 * Does nothing on update; it only keeps a reference to its LocationLookup.
 */
package com.pellatro.com.yardimciga.app;

class EmptyListener extends CThreadListener {
    final LocationLookup parent;

    EmptyListener(LocationLookup locationLookup) {
        this.parent = locationLookup;
    }

    @Override
    public void onUpdate() {
    }
}
