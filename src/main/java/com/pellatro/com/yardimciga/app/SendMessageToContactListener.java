package com.pellatro.com.yardimciga.app;

/**
 * Background send after the body prompt; index is 1-based, so contacts.get(index - 1) is the
 * chosen contact.
 */
class SendMessageToContactListener extends CThreadListener {
    final ContactIndexListener contactIndex;

    SendMessageToContactListener(ContactIndexListener contactIndex, String text, boolean background) {
        super(text, background);
        this.contactIndex = contactIndex;

    }

    @Override
    public void onUpdate() {
        done = true;

        // lastInput fills the third sendMessage argument, the slot other paths fill with the
        // message body.
        contactIndex.resolver.recipientOrdinal.sendTask.activity.sendMessage(
                text,
                contactIndex.resolver.recipientOrdinal.contacts.get(contactIndex.index - 1).name,
                contactIndex.resolver.recipientOrdinal.sendTask.activity.lastInput
        );
    }
}
