/*
 * UI-thread task that shows the activity's current hint title and body, reached through the
 * resolver chain, but only while the static hintsEnabled flag is set.
 */
package com.pellatro.com.yardimciga.app;

class ContactIndexHintRunnable implements Runnable {
    ContactIndexListener contactIndex;

    ContactIndexHintRunnable(ContactIndexListener contactIndex) {
        this.contactIndex = contactIndex;
    }

    @Override
    public void run() {
        if (CEYDActivity.hintsEnabled)
            CEYDActivity.showHint(contactIndex.resolver.recipientOrdinal.sendTask.activity.hintTitle,
                    contactIndex.resolver.recipientOrdinal.sendTask.activity.hintBody);
    }

}
