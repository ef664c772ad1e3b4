/*
 * Runs once the numbered contact table is shown. It hides progress and waits for the spoken
 * position with a ResolveRecipientListener that shares this step's contact list.
 */
package com.pellatro.com.yardimciga.app;

import java.util.ArrayList;

class RecipientOrdinalListener extends CThreadListener {
    /**
     * Candidates in table order. A spoken ordinal n selects contacts.get(n - 1), and any n above
     * size() is rejected downstream.
     */
    final ArrayList<CallRecord> contacts;
    final SendMessageTask sendTask;

    RecipientOrdinalListener(SendMessageTask sendTask, boolean active, ArrayList<CallRecord> contacts) {
        super(active);
        this.sendTask = sendTask;
        this.contacts = contacts;
    }

    @Override
    public void onUpdate() {
        sendTask.activity.hideProgress();
        ResolveRecipientListener resolver = new ResolveRecipientListener(this, false);
        // done is cleared through pendingTask after waitForReply, so pendingTask must be
        // assigned first.
        sendTask.activity.pendingTask = resolver;
        sendTask.activity.waitForReply(resolver);
        sendTask.activity.pendingTask.done = false;
    }
}
