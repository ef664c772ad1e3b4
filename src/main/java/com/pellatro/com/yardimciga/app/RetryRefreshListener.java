/*
 * Runs after a translation result has been spoken; it calls resumeListening(true) on the
 * translation task's owner, then the base update.
 */
package com.pellatro.com.yardimciga.app;

class RetryRefreshListener extends CThreadListener {
    final TranslateListener parent;

    RetryRefreshListener(TranslateListener translateListener) {
        this.parent = translateListener;
    }

    @Override
    public void onUpdate() {
        this.parent.task.owner.resumeListening(true);
        super.onUpdate();
    }
}
