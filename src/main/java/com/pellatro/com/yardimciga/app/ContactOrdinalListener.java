/*
 * Retry step for picking a recipient by position. It reads the reply from lastInput and maps it to
 * one of the resolver's contacts. It then sends the message, asks for its body, or shows an error
 * whose dismissal resets the activity.
 */
package com.pellatro.com.yardimciga.app;

class ContactOrdinalListener extends CThreadListener {
    final ResolveRecipientListener resolver;

    ContactOrdinalListener(ResolveRecipientListener resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onUpdate() {
        // A result larger than contacts.size() becomes -1 on the next line, so get(index - 1)
        // stays in range. For example, 4 with three contacts is not used.
        int index = resolver.recipientOrdinal.sendTask.activity.findContactIndex(
                resolver.recipientOrdinal.sendTask.activity.lastInput
        );
        if (index > resolver.recipientOrdinal.contacts.size()) index = -1;
        // Index is 1-based; a non-positive result, or one past the list, shows an error instead of
        // offering another retry.
        if (index > 0) {
            text = resolver.recipientOrdinal.contacts.get(index - 1).number;
            resolver.recipientOrdinal.sendTask.activity.setStatus(CEYDActivity.getResString(R.string.T0), false);
            // A non-empty queryText means the body came with the original command. It replaces
            // lastInput, is saved under questionstring, and is sent straight away.
            if (!resolver.recipientOrdinal.sendTask.queryText.isEmpty()) {
                resolver.recipientOrdinal.sendTask.activity.lastInput
                        = resolver.recipientOrdinal.sendTask.queryText;
                CEYDActivity.saveString("questionstring",
                        resolver.recipientOrdinal.sendTask.activity.lastInput
                );
                resolver.recipientOrdinal.sendTask.activity.sendMessage(
                        text,
                        resolver.recipientOrdinal.contacts.get(index - 1).name,
                        resolver.recipientOrdinal.sendTask.activity.lastInput
                );
            } else {
                // Otherwise the body is asked for, and the listener keeps the number and index for
                // the later send.
                resolver.recipientOrdinal.sendTask.activity.showInput(
                        AppStrings.TYPE_INFO + AppStrings.TYPE_INPUT,
                        "Mesaj içeriğini söyleyin.",
                        "içerik",
                        new MessageBodyPromptListener(this, text, index)
                );
            }
        } else {
            resolver.recipientOrdinal.sendTask.activity.showDialog(
                    AppStrings.TYPE_ERROR,
                    CEYDActivity.getResString(R.string.S5),
                    new ResetUiListener(this)
            );

        }
        super.onUpdate();
    }
}
