/*
 * First attempt at turning the spoken reply into one of the send task's contacts. It marks itself
 * done, posts the hint display, and picks the contact. It then sends at once when the command
 * already carried a body, or asks for the body otherwise. A bad reply hands off to
 * ContactOrdinalListener for one retry.
 */
package com.pellatro.com.yardimciga.app;

class ResolveRecipientListener extends CThreadListener {
    final RecipientOrdinalListener recipientOrdinal;

    ResolveRecipientListener(RecipientOrdinalListener recipientOrdinal, boolean active) {
        super(active);
        this.recipientOrdinal = recipientOrdinal;
    }

    @Override
    public void onUpdate() {
        done = true;

        recipientOrdinal.sendTask.activity.runOnUiThread(new RefreshDisplayRunnable(this));

        // Only the input is lowercased before the exact match with the U3 resource string; a match
        // picks the first contact. Otherwise findContactIndex parses the ordinal.
        int index = (
                recipientOrdinal.sendTask.activity
                        .lastInput.toLowerCase()
                        .equals(CEYDActivity.getResString(R.string.U3))
        ) ?
                1 :
                recipientOrdinal.sendTask.activity.findContactIndex(recipientOrdinal.sendTask.activity.lastInput);
        // With three contacts, 2 selects contacts.get(1), while 7 becomes -1 and leads to the
        // retry prompt.
        if (index > recipientOrdinal.contacts.size()) index = -1;

        // Picks the number or offers a retry (also for an ordinal past the list); the second check
        // below proceeds only when a contact was chosen.
        if (index > 0) {
            // text now holds the chosen number and is reused as the send target or passed to the
            // body listener.
            text = recipientOrdinal.contacts.get(index - 1).number;
        } else {
            recipientOrdinal.sendTask.activity.ask(AppStrings.TYPE_INFO,
                    "Birinci ikinci gibi sıra söylemeliydiniz. Tekrar eder misiniz ?",
                    new ContactOrdinalListener(this)
            );
        }

        if (index > 0) {
            recipientOrdinal.sendTask.activity.setStatus(CEYDActivity.getResString(R.string.T0), false);
            // With a non-empty queryText the body is already known, so lastInput is replaced,
            // saved and sent without prompting.
            if (!recipientOrdinal.sendTask.queryText.isEmpty()) {
                recipientOrdinal.sendTask.activity.lastInput = recipientOrdinal.sendTask.queryText;
                CEYDActivity.saveString("questionstring", recipientOrdinal.sendTask.activity.lastInput);
                recipientOrdinal.sendTask.activity.sendMessage(text, recipientOrdinal.contacts.get(index - 1).name, recipientOrdinal.sendTask.activity.lastInput);
            } else {
                // The hint is posted before the body input is shown, and ContactIndexListener
                // carries the number and 1-based index.
                recipientOrdinal.sendTask.activity.runOnUiThread(new UpdateDisplayRunnable(this));
                recipientOrdinal.sendTask.activity.showInput(
                        AppStrings.TYPE_INFO + AppStrings.TYPE_INPUT,
                        "Mesaj içeriğini söyleyin.",
                        "içerik",
                        new ContactIndexListener(this, text, index)
                );
            }
        }
    }
}
