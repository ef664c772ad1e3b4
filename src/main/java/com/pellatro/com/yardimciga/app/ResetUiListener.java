/*
 * Callback for the error dialog after a failed message-recipient retry. It resets the activity
 * state through the recipient chain.
 */
package com.pellatro.com.yardimciga.app;

class ResetUiListener extends CThreadListener {
    final ContactOrdinalListener contactOrdinal;

    ResetUiListener(ContactOrdinalListener contactOrdinal) {
        this.contactOrdinal = contactOrdinal;
    }

    @Override
    public void onUpdate() {
        contactOrdinal.resolver.recipientOrdinal.sendTask.activity.resetState(true);
        super.onUpdate();
    }
}
