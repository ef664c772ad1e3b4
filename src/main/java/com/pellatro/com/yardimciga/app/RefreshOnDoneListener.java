/*
 * Runs after the "not found" reply of a TranslateListener; it calls resumeListening(true) on the
 * translation task's owner, then the base update.
 */
package com.pellatro.com.yardimciga.app;

class RefreshOnDoneListener extends CThreadListener {
    final TranslateListener parent;

    RefreshOnDoneListener(TranslateListener translateListener) {
        this.parent = translateListener;
    }

    @Override
    public void onUpdate() {
        this.parent.task.owner.resumeListening(true);
        super.onUpdate();
    }
}
